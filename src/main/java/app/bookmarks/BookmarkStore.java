/*
 * Keeps bookmarks in one SQLite table behind a lazily created, process-wide singleton. Every
 * public call first goes through db(), which opens the helper for the caller's application
 * context, and then runs one query, delete or update. Rows come back ordered by their
 * autoincrement id, which is the order they were inserted. The url column is unique, so each url
 * can be bookmarked only once.
 */
package app.bookmarks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.history.HistoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved bookmarks, one row per url, in the order they were saved. Calls do disk work, so
 * callers run them off the UI thread.
 */
public class BookmarkStore {

    private static final String DB_NAME = "bookmarks.db";
    private static final String TABLE = "bookmarks";

    private static BookmarkStore instance;
    private Helper helper;
    private Context helperContext;

    public static synchronized BookmarkStore getInstance() {
        if (instance == null) {
            instance = new BookmarkStore();
        }
        return instance;
    }

    private BookmarkStore() {
    }

    private synchronized SQLiteDatabase db(Context context) {
        Context app = context.getApplicationContext();
        // A new helper is built on first use, or when the application context differs from the one
        // the current helper was built with; otherwise the same helper and its cached database are
        // reused.
        if (helper == null || helperContext != app) {
            helper = new Helper(app);
            helperContext = app;
        }
        return helper.getWritableDatabase();
    }

    public List<HistoryItem> getAll(Context context) {
        List<HistoryItem> list = new ArrayList<>();
        // Sorting by _id gives the save order. Columns 0 and 1 read below are url and title, in
        // the order of this projection.
        Cursor cursor = db(context).query(TABLE, new String[]{"url", "title"}, null, null,
                null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                list.add(new HistoryItem(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public void delete(Context context, HistoryItem item) {
        // The url column is unique, so at most one row is deleted.
        db(context).delete(TABLE, "url = ?", new String[]{item.getUrl()});
    }

    /** Gives the bookmark saved under oldUrl the new item's url and title. */
    public void update(Context context, String oldUrl, HistoryItem item) {
        ContentValues values = new ContentValues();
        values.put("url", item.getUrl());
        values.put("title", item.getTitle());
        // With CONFLICT_REPLACE, if the new url already belongs to another bookmark, that other
        // row is removed and this row takes the url. No duplicate url remains.
        db(context).updateWithOnConflict(TABLE, values, "url = ?", new String[]{oldUrl},
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT UNIQUE, title TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
