package app.browser;

import app.bookmarks.BookmarkStore;
import app.history.HistoryItem;

/**
 * Removes one bookmark from the persistent store when run, using the list view's context;
 * BookmarkListView runs it on a background executor.
 */
class BookmarkDeleteTask implements Runnable {

    final BookmarkListView owner;
    final HistoryItem item;

    BookmarkDeleteTask(BookmarkListView owner, HistoryItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        BookmarkStore.getInstance().delete(owner.getContext(), item);
    }
}
