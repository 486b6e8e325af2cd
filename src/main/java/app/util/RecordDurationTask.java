/*
 * Reads a record's video duration off the UI thread and stores it in the record and its database
 * row. It then shows the duration in a TextView, but only if the view's tag still equals the
 * record's path. A view whose tag now holds another path is left untouched, as happens when a list
 * recycles its views.
 */
package app.util;

import android.content.Context;
import android.os.AsyncTask;
import android.supprot.design.widgit.vo.Record;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.records.RecordDao;
import app.res.StringDecryptor;

public class RecordDurationTask extends AsyncTask<String, Void, Long> {

    private Context context;
    private TextView durationView;
    private Record record;

    public RecordDurationTask(Context context, TextView durationView, Record record) {
        this.context = context;
        this.durationView = durationView;
        this.record = record;
    }

    @Override
    protected Long doInBackground(String... params) {

        // Execute params are ignored; the path comes from the record passed to the constructor.
        long timeInMills = AppUtils.getVideoDuration(record.getAbsolutePath2(context));

        // Only a positive duration is saved; zero or negative values leave the record and database
        // unchanged, and onPostExecute ignores them too.
        if (timeInMills > 0) {
            record.setTimestamp(timeInMills);
           RecordDao.getInstance().updateRecordContent(context, record);
        }

        return timeInMills;
    }

    @Override
    protected void onPostExecute(Long result) {
        if (result > 0
                && record != null
                && (durationView.getTag() != null && durationView.getTag().equals(record.getAbsolutePath2(context)))) {
            String timeText = AppUtils.formatDuration(result);
            // The text is not shown when it is empty or equals one string from StringDecryptor;
            // the view then keeps its previous visibility and text.
            if (!TextUtils.isEmpty(timeText) && !timeText.equals(StringDecryptor.decrypt("", ""))) {
                durationView.setVisibility(View.VISIBLE);
                durationView.setText(timeText);
            }
        }
    }
}
