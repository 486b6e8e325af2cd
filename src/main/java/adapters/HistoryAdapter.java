/*
 * Backs a list view of history items with an in-memory list that the adapter owns. replaceItems
 * and clearItems swap or empty the whole list, and updateItem drops one row by url; each ends with
 * notifyDataSetChanged so the list redraws. getView inflates or recycles a row, fills in the title
 * and url, and passes menu taps to the hosting activity when it implements
 * OnItemMenuClickListener; otherwise the tap does nothing.
 */
package adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.history.HistoryItem;
import app.res.LayoutIds;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the history list: title, url and a menu button that is handed to the activity when it
 * implements OnItemMenuClickListener.
 */
public class HistoryAdapter extends BaseAdapter {

    public interface OnItemMenuClickListener {
        void onMenuClick(View view, HistoryItem historyItem);
    }

    private final Activity activity;
    /**
     * Holds its own copy of the caller's items, so later changes to the caller's list don't show
     * until replaceItems is called again.
     */
    private final ArrayList<HistoryItem> items = new ArrayList<>();

    public HistoryAdapter(Activity activity) {
        this.activity = activity;
    }

    public void replaceItems(List<HistoryItem> list) {
        items.clear();
        // A null list leaves the adapter empty instead of failing.
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /** Drops the row of the item's url, which has been deleted from the store. */
    public void updateItem(HistoryItem historyItem) {
        // Only the first row whose url equals the item's is removed, and TextUtils.equals treats
        // two null urls as equal. When no row matches, the list is unchanged but still notified.
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).getUrl(), historyItem.getUrl())) {
                items.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public HistoryItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when a row is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(LayoutIds.itemHistory, parent, false);
        }
        final HistoryItem item = items.get(position);
        ((TextView) convertView.findViewById(ViewIds.historyRowTitle)).setText(item.getTitle());
        ((TextView) convertView.findViewById(ViewIds.historyRowUrl)).setText(item.getUrl());
        // A new listener is set on every bind, so a recycled row's button reports the item now at
        // this position, not the one the row first showed.
        convertView.findViewById(ViewIds.historyRowMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity instanceof OnItemMenuClickListener) {
                    ((OnItemMenuClickListener) activity).onMenuClick(view, item);
                }
            }
        });
        return convertView;
    }
}
