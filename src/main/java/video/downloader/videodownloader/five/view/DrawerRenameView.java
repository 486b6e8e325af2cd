/*
 * An edit text bound once per row. bind swaps in the record, the list that record belongs to and
 * the editable flag. afterTextChanged writes an accepted name straight into the bound Record
 * object. A rejected name stays in the field but leaves the record unchanged.
 */
package video.downloader.videodownloader.five.view;

import android.content.Context;
import android.supprot.design.widgit.vo.Record;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.List;

/**
 * The file name of a record in the drawer's list. When bound as editable, an edit renames the record, unless the
 * new name is empty or another record of the list already has it.
 */
public class DrawerRenameView extends AppCompatEditText implements TextWatcher {
    private Record record;
    private List<Record> records;
    private boolean editable;

    public DrawerRenameView(Context context) {
        super(context);
    }

    public DrawerRenameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(Record record, List<Record> records, boolean editable) {
        // Detaching before setText keeps the bound name from being handled as an edit, and
        // re-adding at the end leaves exactly one registration when a row is bound again.
        removeTextChangedListener(this);
        this.record = record;
        this.records = records;
        this.editable = editable;
        setText(record.getFileName());
        setEnabled(editable);
        setFocusable(editable);
        setFocusableInTouchMode(editable);
        // Not editable, it leaves taps to its row.
        setClickable(editable);
        setLongClickable(editable);
        addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable text) {
        String name = text.toString().trim();
        if (!editable || record == null || TextUtils.isEmpty(name)) {
            return;
        }
        // Records are compared by identity, so the record's own current name is not a clash; names
        // must match exactly, case included.
        for (Record other : records) {
            if (other != record && name.equals(other.getFileName())) {
                return;
            }
        }
        record.setFileName(name);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
