/*
 * Shows the bookmark list on the home screen and handles its row clicks and popup actions. The
 * bookmarks list is the same instance handed to BookmarkAdapter, so every change here is followed
 * by notifyDataSetChanged. Deletes and edits update the in-memory list at once, write to
 * BookmarkStore on a background executor and then tell the HostActivity. reloadBookmarks reads the
 * store off the main thread and swaps the contents in on the UI thread.
 */
package app.browser;

import app.download2.BackgroundExecutor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import app.bookmarks.BookmarkStore;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;

import tabs.HostActivity;

import app.history.HistoryItem;

public class BookmarkListView extends RelativeLayout {

    private ArrayList<HistoryItem> bookmarks = new ArrayList<>();
    private ListView listView;
    private BookmarkAdapter adapter;
    /**
     * This is set by the owner after construction; row clicks load through it, and deletes and
     * reloads do nothing while it is null.
     */
    public TabbedHomeView tabbedHomeView;

    public BookmarkListView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Without a context no views are built, which leaves listView and adapter null.
        if (getContext() == null)
            return;
        inflate(getContext(), LayoutIds.viewBookmarkList, this);
        listView = findViewById(ViewIds.bookmarkList);
        ImageView imageView = findViewById(ViewIds.bookmarkEmptyImage);
        Glide.with(getContext()).load(DrawableIds.bookmarkEmpty)
                .into(imageView);

        // The list shows the empty view whenever the adapter count is zero.
        listView.setEmptyView(findViewById(ViewIds.bookmarkEmptyView));
        // Passing true gives the popup an Edit entry rather than Remove.
        adapter = new BookmarkAdapter(getContext(), bookmarks, true);
        listView.setAdapter(adapter);
        adapter.setActionListener((position, action) -> onMenuAction(position, action));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // The bound check drops clicks on a position the list no longer holds, and entries
                // whose URL is exactly "ad" are not opened.
                if (pos < bookmarks.size() && !bookmarks.get(pos).getUrl().equals("ad"))
                    tabbedHomeView.loadInWebView(bookmarks.get(pos).getUrl());
            }

        });
    }

    private void onMenuAction(int position, int action) {
        // The popup keeps the position from when it was shown, so if the list shrank since then
        // the action is ignored.
        if (position >= bookmarks.size())
            return;
        HistoryItem item = bookmarks.get(position);

        if (action == BookmarkAdapter.menuOpen) {
            ((HostActivity) getContext()).openUrl(item.getUrl(), true);
        } else if (action == BookmarkAdapter.menuDelete) {
            if (tabbedHomeView != null) {
                // The row leaves the screen before the store delete runs in the background, so the
                // list changes without waiting for storage.
                bookmarks.remove(position);
                adapter.notifyDataSetChanged();
                BackgroundExecutor.getInstance().execute(new BookmarkDeleteTask(BookmarkListView.this, item));
                ((HostActivity) getContext()).onBookmarkDeleted(item);
            }
        } else if (action == BookmarkAdapter.menuEdit) {
            showEditDialog(item);
        }

    }

    private void showEditDialog(HistoryItem item) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(StringIds.edit);


        View v = inflate(getContext(), LayoutIds.dialogEditBookmark, null);

        final EditText titleET = v.findViewById(ViewIds.editTitle);
        titleET.setText(item.getTitle());
        final EditText linkET = v.findViewById(ViewIds.editUrl);
        linkET.setText(item.getUrl());
        builder.setView(v);
        builder.setPositiveButton(getContext().getString(StringIds.save),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        // Saving needs both fields to be non-empty; otherwise the dialog closes
                        // and nothing changes.
                        if (!linkET.getText().toString().isEmpty()) {
                            if (!titleET.getText().toString().isEmpty()) {
                                HistoryItem editedItem = new HistoryItem();
                                editedItem.setTitle(titleET.getText().toString());
                                editedItem.setUrl(linkET.getText().toString());

                                // The old values are copied before item is overwritten below. The
                                // store update looks the entry up by the old URL, and the host is
                                // told both versions.
                                HistoryItem oldItem = new HistoryItem();
                                oldItem.setTitle(item.getTitle());
                                oldItem.setUrl(item.getUrl());

                                BackgroundExecutor.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        BookmarkStore.getInstance().update(getContext(),
                                                oldItem.getUrl(), editedItem);
                                    }
                                });
                                item.setUrl(editedItem.getUrl());
                                item.setTitle(editedItem.getTitle());
                                if (adapter != null)
                                    adapter.notifyDataSetChanged();
                                ((HostActivity) getContext()).onBookmarkEdited(oldItem, editedItem);
                            }
                        }

                    }
                });

        builder.show();
    }


    public void updateItem(HistoryItem oldItem, HistoryItem newItem) {
        for (int i = 0; i < bookmarks.size(); i++) {

            // TextUtils.equals treats two nulls as equal, and only the first entry with a matching
            // URL is changed.
            if (TextUtils.equals(bookmarks.get(i).getUrl(), oldItem.getUrl())) {
                bookmarks.get(i).setUrl(newItem.getUrl());
                bookmarks.get(i).setTitle(newItem.getTitle());
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void removeItem(HistoryItem item) {
        for (int i = 0; i < bookmarks.size(); i++) {

            // Only the first entry with a matching URL is removed.
            if (TextUtils.equals(bookmarks.get(i).getUrl(), item.getUrl())) {
                bookmarks.remove(i);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void reloadBookmarks() {
        if (tabbedHomeView == null)
            return;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The store is read on the executor thread. The list itself is only touched in the
                // UI-thread runnable, because the adapter reads it on that thread.
                final List<HistoryItem> loaded = BookmarkStore.getInstance().getAll(getContext());
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing and refilling the list, rather than assigning a new one, keeps
                        // the adapter pointing at the same instance.
                        bookmarks.clear();
                        bookmarks.addAll(loaded);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
}
