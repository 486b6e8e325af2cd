/*
 * Binds a list of bookmark entries to rows that show a title and a URL, each with a button that
 * opens a popup of actions. The adapter keeps the list reference it is given, so the owner edits
 * that list and then calls notifyDataSetChanged to refresh the rows. A chosen action goes out
 * through ActionListener as the row position and one of the static menu ids.
 */
package app.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.ArrayList;

import app.history.HistoryItem;

public class BookmarkAdapter extends BaseAdapter {

    /**
     * These are the menu item ids passed to the listener, and the receiver compares the action
     * against these same fields.
     */
    public static int menuOpen = 0;
    public static int menuDelete = 1;
    public static int menuRemove = 2;
    public static int menuEdit = 3;

    private ArrayList<HistoryItem> items;
    private Context context;

    /**
     * True adds Edit to the popup and false adds Remove instead; Open and Delete are added in both
     * cases.
     */
    private boolean showActions;
    private ActionListener listener;

    public BookmarkAdapter(Context context, ArrayList<HistoryItem> items, boolean fromHome) {
        this.context = context;
        this.items = items;
        showActions = fromHome;
    }


    /**
     * A fresh popup is built on each click, anchored to the row's button.
     */
    private void showPopupMenu(View anchor, int position) {

        PopupMenu menu = new PopupMenu(context, anchor);
        menu.getMenu().add(0, menuOpen, 0, context.getString(StringIds.open));
        menu.getMenu().add(0, menuDelete, 0, context.getString(StringIds.delete));
        if (showActions) {
            menu.getMenu().add(0, menuEdit, 0, context.getString(StringIds.edit));
        } else {
            menu.getMenu().add(0, menuRemove, 0, context.getString(StringIds.remove));
        }

        PopupMenu.OnMenuItemClickListener clickListener = new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // With no listener set, picking an item only dismisses the menu; returning true
                // marks the click as consumed.
                if (listener != null)
                    listener.onAction(position, item.getItemId());

                return true;
            }
        };
        menu.setOnMenuItemClickListener(clickListener);
        menu.show();
    }


    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        BookmarkViewHolder holder;
        // A recycled view without a holder tag is treated like no view and inflated anew.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(context).inflate(LayoutIds.itemBookmark, null);
            holder = new BookmarkViewHolder();
            holder.menuButton = convertView.findViewById(ViewIds.bookmarkMenu);
            holder.title = convertView.findViewById(ViewIds.bookmarkTitle);
            holder.url = convertView.findViewById(ViewIds.bookmarkUrl);
            convertView.setTag(holder);
        } else {
            holder = (BookmarkViewHolder) convertView.getTag();
        }

        holder.title.setText(items.get(position).getTitle());
        holder.url.setText(items.get(position).getUrl());

        // holder is assigned in two branches, so a final copy is needed for the anonymous listener
        // to capture it.
        BookmarkViewHolder finalHolder = holder;
        // The listener is replaced on every bind, so a recycled row reports its current position
        // and not the one it was first built for.
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(finalHolder.menuButton, position);
            }
        });

        return convertView;
    }

    interface ActionListener {

        void onAction(int position, int action);
    }

    private class BookmarkViewHolder {

        private ImageView menuButton;
        private TextView title;
        private TextView url;
    }
}
