/*
 * Lists records for selection inside a drawer. Pinned records show an icon and open FilesActivity
 * when tapped. Unpinned records show a checkbox bound to their deleted flag, which a tap toggles.
 * The constructor flags the only unpinned record when there is exactly one, and each bind hands
 * the row's DrawerRenameView the record and the whole list. The records list is public and held by
 * reference, so flag changes made here act on the caller's list.
 */
package app.files.adapter;

import android.content.Intent;
import android.supprot.design.widgit.vo.Record;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import app.res.LayoutIds;
import app.res.ViewIds;

import java.util.ArrayList;

import tabs.HostActivity;

import video.downloader.videodownloader.five.activity.FilesActivity;
import video.downloader.videodownloader.five.view.DrawerRenameView;

import app.drawer.RecordActionListener;

public class FileSelectAdapter extends BaseAdapter {
    public ArrayList<Record> records;
    private HostActivity activity;
    private RecordActionListener callback;
    private View emptyView;

    public FileSelectAdapter(HostActivity activity, ArrayList<Record> records, RecordActionListener callback, View emptyView) {
        this.activity = activity;
        this.records = records;
        this.callback = callback;
        this.emptyView = emptyView;
        // When exactly one record is not pinned, preselect it
        int size = 0;
        int index = 0;
        for (int i = 0; i < records.size(); i++) {
            if (!records.get(i).isPinned()) {
                size++;
                index = i;
            }
        }
        // Example: pinned, unpinned, pinned gives size 1 and index 1, so record 1 is flagged. With
        // zero or two unpinned records nothing is flagged.
        if (size == 1) {
            records.get(index).setDeleted(true);
        }
    }

    /**
     * A pinned row brings FilesActivity to the front instead of starting a new copy, passing
     * position 2 when the record's index is 2 and 1 otherwise. It then notifies the callback and
     * closes the drawer. An unpinned row toggles its flag and redraws so the checkbox follows.
     */
    private void onRowClick(Record record, View view) {
        if (record.isPinned()) {
            Intent intent = new Intent(activity, FilesActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("position", record.getIndex() == 2 ? 2 : 1);
            activity.startActivity(intent);
            callback.onFilesOpened();
            activity.closeDrawer();
        } else {
            record.setDeleted(!record.isDeleted());
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        RowHolder holder;
        // A recycled row is reused only when it carries a holder tag; otherwise the layout is
        // inflated and its four views are looked up once into a new holder.
        if (convertView != null && convertView.getTag() != null) {
            holder = (RowHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(activity).inflate(LayoutIds.itemFileSelect, null);
            holder = new RowHolder();
            holder.container = convertView.findViewById(ViewIds.fileSelectContainer);
            holder.icon = convertView.findViewById(ViewIds.fileSelectIcon);
            holder.checkBox = convertView.findViewById(ViewIds.fileSelectCheckBox);
            holder.renameView = convertView.findViewById(ViewIds.drawerRenameView);
            convertView.setTag(holder);
        }
        Record record = records.get(position);
        // The listener is set on every bind so it captures the record now at this position, not
        // the one the recycled row last showed.
        holder.container.setOnClickListener(v -> onRowClick(record, v));
        holder.renameView.bind(record, records, false);
        if (record.isPinned()) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.INVISIBLE);
        } else {
            holder.icon.setVisibility(View.INVISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(record.isDeleted());
            // The empty view's visibility follows the count of unpinned records. It is recomputed
            // only while an unpinned row is being bound, so a list holding only pinned records
            // leaves it as it was.
            int count = 0;
            for (Record r : records) {
                if (!r.isPinned()) {
                    count++;
                }
            }
            if (count == 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    private class RowHolder {
        ImageView icon;
        CheckBox checkBox;
        View container;
        DrawerRenameView renameView;

        private RowHolder() {
        }
    }
}
