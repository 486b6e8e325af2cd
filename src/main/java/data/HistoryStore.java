/*
 * Keeps history in a SQLite table keyed by url, opened through a private SQLiteOpenHelper held by
 * the singleton. Every public call goes through db(), which builds the helper on first use and
 * opens the writable database. Writes replace a url's row, and reads return HistoryItem objects
 * built from url and title, ordered by time.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.history.HistoryItem;
import app.res.DimenIds;

import java.util.ArrayList;

/**
 * The browsing history: one row per url with its last title and visit time, newest first. Backs
 * the home page's recent list, HistoryActivity and the address bar's history suggestions. Calls do
 * disk work, so callers run them off the UI thread.
 */
public class HistoryStore {

    private static final String DB_NAME = "history.db";
    private static final String TABLE = "history";

    private static HistoryStore instance;
    private Helper helper;
    private Context helperContext;

    public static synchronized HistoryStore getInstance() {
        if (instance == null) {
            instance = new HistoryStore();
        }
        return instance;
    }

    private HistoryStore() {
    }

    private synchronized SQLiteDatabase db(Context context) {
        Context app = context.getApplicationContext();
        // The helper is tied to the application context; if a different application context
        // arrives, a new helper is built for it.
        if (helper == null || helperContext != app) {
            helper = new Helper(app);
            helperContext = app;
        }
        return helper.getWritableDatabase();
    }

    /**
     * Records a visit: the url's row gets the title and the current time. Blank pages are skipped.
     */
    public void addHistoryItem(Context context, String url, String title) {
        if (TextUtils.isEmpty(url) || url.startsWith("about:")) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("url", url);
        // An empty or null title falls back to the url, so every row has text to show.
        values.put("title", TextUtils.isEmpty(title) ? url : title);
        values.put("time", System.currentTimeMillis());
        // url is the primary key, so CONFLICT_REPLACE turns a repeat visit into a delete and a new
        // insert. The result is one row per url, holding the new title and time.
        db(context).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Every entry, newest first. */
    public ArrayList<HistoryItem> getHistory(Context context) {
        return query(context, null, null);
    }

    /**
     * Entries whose url or title contains the keyword, newest first, typed as history rows for
     * the suggestion list. An empty keyword matches every entry.
     */
    public ArrayList<HistoryItem> search(Context context, String keyword) {
        ArrayList<HistoryItem> list;
        if (TextUtils.isEmpty(keyword)) {
            list = query(context, null, null);
        } else {
            // SQLite LIKE is case-insensitive for ASCII letters, so "news" also matches "News".
            String like = "%" + keyword + "%";
            list = query(context, "url LIKE ? OR title LIKE ?", new String[]{like, like});
        }
        for (HistoryItem item : list) {
            item.setType(DimenIds.iconHistory);
        }
        return list;
    }

    public void removeHistoryItem(Context context, String url) {
        db(context).delete(TABLE, "url = ?", new String[]{url});
    }

    public void clearHistory(Context context) {
        db(context).delete(TABLE, null, null);
    }

    private ArrayList<HistoryItem> query(Context context, String selection, String[] args) {
        ArrayList<HistoryItem> list = new ArrayList<>();
        Cursor cursor = db(context).query(TABLE, new String[]{"url", "title"}, selection, args,
                null, null, "time DESC, rowid DESC");
        try {
            while (cursor.moveToNext()) {
                list.add(new HistoryItem(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            // Closed in finally, so a failure while reading does not leave the cursor open.
            cursor.close();
        }
        return list;
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY, title TEXT, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
