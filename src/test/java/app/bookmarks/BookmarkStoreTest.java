/*
 * Tests BookmarkStore against rows written straight into its SQLite file. Other tests also use
 * seed to put bookmarks in place before a screen opens.
 */
package app.bookmarks;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.history.HistoryItem;

/** The bookmark store: saved order, an edit by the old url, deletion. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkStoreTest {

    /** Bookmarks as saved before (no screen of this version adds one): rows of the store's table. */
    public static void seed(Context context, String... urlsAndTitles) throws Exception {
        // Asking the store first lets it open bookmarks.db, so the table exists for the raw
        // inserts below.
        BookmarkStore.getInstance().getAll(context);
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("bookmarks.db").getPath(), null, 0)) {
            // Arguments come in url and title pairs; an odd count would index past the end of the
            // array.
            for (int i = 0; i < urlsAndTitles.length; i += 2) {
                db.execSQL("INSERT INTO bookmarks (url, title) VALUES (?, ?)", new Object[]{urlsAndTitles[i], urlsAndTitles[i + 1]});
            }
        }
    }

    @Test
    public void editsByTheOldUrlAndDeletes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        seed(app, "http://x.example/", "X", "http://y.example/", "Y", "http://z.example/", "Z");
        BookmarkStore store = BookmarkStore.getInstance();
        // x is replaced by w in place and y is removed, so the list x, y, z becomes w, z.
        store.update(app, "http://x.example/", new HistoryItem("http://w.example/", "W"));
        store.delete(app, new HistoryItem("http://y.example/", "Y"));
        List<HistoryItem> all = store.getAll(app);
        assertEquals(2, all.size());
        assertEquals("edited in place: the saved order stays", "http://w.example/", all.get(0).getUrl());
        assertEquals("W", all.get(0).getTitle());
        assertEquals("http://z.example/", all.get(1).getUrl());
    }
}
