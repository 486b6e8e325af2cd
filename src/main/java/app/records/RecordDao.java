/*
 * Stores download records in one SQLite table and maps each Record to and from a row. A lazily
 * created singleton owns the SQLiteOpenHelper, and every public method opens the writable database
 * through db(), so callers need only a Context. The idx column splits rows into those with value 2
 * and the rest. updateStatusAndTime changes idx and restamps time, which the idx-2 queries sort
 * by. Reads go through query() and fromCursor, and writes through toValues. Those and COLUMNS must
 * name the columns in the same order.
 */
package app.records;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.supprot.design.widgit.vo.Record;

import java.util.ArrayList;

/**
 * The saved downloads: one row per Record in the SQLite table "records". Records with index 2 are
 * the finished files (FileListFragment), the others the downloads still to finish (FilesFragment).
 */
public class RecordDao {
    private static final String TABLE = "records";
    /**
     * The order here is the order fromCursor reads by index, from 0 for id to 30 for processed.
     * Adding or moving a name means shifting every index after it, and changing the CREATE TABLE
     * in Helper.
     */
    private static final String COLUMNS = "id, cover, content, name, file_name, directory, path, mime_type, referer, "
            + "cookie, origin, user_agent, auth_token, title, description, note, idx, state, count, sort_order, "
            + "retry_count, error_code, attributes, size, last_modified, timestamp, time, enabled, starred, "
            + "visible, processed";

    private static RecordDao instance;
    /**
     * The helper is rebuilt whenever helperContext is no longer the application context passed in.
     * The two fields are only touched inside the synchronized db().
     */
    private Helper helper;
    private Context helperContext;

    public static synchronized RecordDao getInstance() {
        if (instance == null) {
            instance = new RecordDao();
        }
        return instance;
    }

    /**
     * Compares application contexts by identity, so within one process the helper is normally
     * built once. getWritableDatabase creates records.db and runs Helper.onCreate on first use.
     */
    private synchronized SQLiteDatabase db(Context context) {
        Context app = context.getApplicationContext();
        if (helper == null || helperContext != app) {
            helper = new Helper(app);
            helperContext = app;
        }
        return helper.getWritableDatabase();
    }

    /** Adds the record and returns its new row id (-1 when the insert failed). */
    public long insertRecord(Context context, Record record) {
        // A record that arrives with time 0 is stamped with the current time before it is written.
        // The caller's Record object is changed too.
        if (record.getTime() == 0) {
            record.setTime(System.currentTimeMillis());
        }
        // toValues leaves out id when getLength() is not above 0, so AUTOINCREMENT picks the new
        // id. The returned id is not written back into the record.
        ContentValues values = toValues(record);
        return db(context).insert(TABLE, null, values);
    }

    public void deleteRecord(Context context, long id) {
        db(context).delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    /** Every record that is not finished yet, newest first. */
    public ArrayList<Record> listAllRecords(Context context) {
        // Newest insert first, because ids only grow under AUTOINCREMENT.
        return query(context, "idx != 2", null, "id DESC", null);
    }

    /** One page of the finished records, the latest finished first. */
    public ArrayList<Record> listRecordsPage(Context context, int limit, int page) {
        // The limit string is SQLite's "offset,count" form, with pages counted from 0. For
        // example, limit 20 and page 2 give "40,20": 40 rows are skipped and rows 41 to 60 come
        // back. Rows with equal time fall back to the higher id first.
        return query(context, "idx = 2", null, "time DESC, id DESC", (page * limit) + "," + limit);
    }

    /** The number of records that are not finished yet. */
    public int countRecords(Context context) {
        // Counts the same rows that listAllRecords returns, without building Records.
        Cursor cursor = db(context).rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE idx != ?", new String[]{"2"});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** The latest finished video that was never opened, or null. */
    public Record findFirstRecord(Context context) {
        // Filters on idx 2, state 2 and enabled 0, which is false as toValues stores it. The limit
        // of "1" makes first() see at most one row.
        return first(query(context, "idx = ? AND state = ? AND enabled = ?", new String[]{"2", "2", "0"},
                "time DESC, id DESC", "1"));
    }

    public Record findRecordById(Context context, long id) {
        return first(query(context, "id = ?", new String[]{String.valueOf(id)}, null, "1"));
    }

    /** The latest record downloaded from this media url, or null. */
    public Record findRecordWhere(Context context, String url) {
        if (url == null) {
            return null;
        }
        // The url is matched exactly against the cover column. A null url returns early, because
        // it would bind no value to the placeholder.
        return first(query(context, "cover = ?", new String[]{url}, "id DESC", "1"));
    }

    /** The latest record made from the item with this number on the page, or null. */
    public Record findRecordByCode(Context context, String pageUrl, int code) {
        if (pageUrl == null) {
            return null;
        }
        // pageUrl is matched against the name column and code against count. Of several matches,
        // the highest id wins.
        return first(query(context, "name = ? AND count = ?", new String[]{pageUrl, String.valueOf(code)},
                "id DESC", "1"));
    }

    /** Whether a record already uses this file name. */
    public boolean recordExists(Context context, String fileName) {
        if (fileName == null) {
            return false;
        }
        Cursor cursor = db(context).rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE file_name = ?",
                new String[]{fileName});
        try {
            // The match is an exact, case-sensitive text compare on file_name.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /** Saves every field of the record. */
    public void updateRecordContent(Context context, Record record) {
        ContentValues values = toValues(record);
        // The id is dropped so the primary key itself is never rewritten. It only picks the row
        // through the where clause.
        values.remove("id");
        // The row is picked by getLength(), the value fromCursor fills from the id column. A
        // record never inserted, with getLength() of 0, matches no row and nothing changes.
        db(context).update(TABLE, values, "id = ?", new String[]{String.valueOf(record.getLength())});
    }

    /** Saves the record after the caller changed one value of it (its file name or its media url). */
    public void updateRecordValue(Context context, Record record, String value) {
        // Writes the whole record through updateRecordContent.
        updateRecordContent(context, record);
    }

    /** Saves the file name and folder of a renamed or moved file. */
    public void updateRecordKey(Context context, Record record) {
        // Only these two columns change, so other values that the caller holds stale in the record
        // are not written back.
        ContentValues values = new ContentValues();
        values.put("file_name", record.getFileName());
        values.put("directory", record.getDirectory());
        db(context).update(TABLE, values, "id = ?", new String[]{String.valueOf(record.getLength())});
    }

    /** Sets the download phase of a record and stamps the time of the change. */
    public void updateStatusAndTime(Context context, long id, int index) {
        ContentValues values = new ContentValues();
        values.put("idx", index);
        // Restamping time here is what puts a newly finished record first in listRecordsPage and
        // findFirstRecord, which order by time.
        values.put("time", System.currentTimeMillis());
        db(context).update(TABLE, values, "id = ?", new String[]{String.valueOf(id)});
    }

    private ArrayList<Record> query(Context context, String where, String[] args, String order, String limit) {
        ArrayList<Record> list = new ArrayList<>();
        // Splitting on ", " yields the 31 column names in COLUMNS order, which fromCursor relies
        // on.
        Cursor cursor = db(context).query(TABLE, COLUMNS.split(", "), where, args, null, null, order, limit);
        try {
            // The cursor starts before the first row, so moveToNext visits every row. The finally
            // block closes the cursor even when building a Record throws.
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Turns the limit-1 query results into a single Record, or null when nothing matched.
     */
    private static Record first(ArrayList<Record> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Booleans are stored as 1 or 0 in INTEGER columns, and fromCursor reads any non-zero value
     * back as true.
     */
    private static ContentValues toValues(Record r) {
        ContentValues v = new ContentValues();
        if (r.getLength() > 0) {
            v.put("id", r.getLength());
        }
        v.put("cover", r.getCover());
        v.put("content", r.getContent());
        v.put("name", r.getName());
        v.put("file_name", r.getFileName());
        v.put("directory", r.getDirectory());
        v.put("path", r.getPath());
        v.put("mime_type", r.getMimeType());
        v.put("referer", r.getReferer());
        v.put("cookie", r.getCookie());
        v.put("origin", r.getOrigin());
        v.put("user_agent", r.getUserAgent());
        v.put("auth_token", r.getAuthToken());
        v.put("title", r.getTitle());
        v.put("description", r.getDescription());
        v.put("note", r.getNote());
        v.put("idx", r.getIndex());
        v.put("state", r.getState());
        v.put("count", r.getCount());
        v.put("sort_order", r.getSortOrder());
        v.put("retry_count", r.getRetryCount());
        v.put("error_code", r.getErrorCode());
        v.put("attributes", r.getAttributes());
        v.put("size", r.getSize());
        v.put("last_modified", r.getLastModified());
        v.put("timestamp", r.getTimestamp());
        v.put("time", r.getTime());
        v.put("enabled", r.isEnabled() ? 1 : 0);
        v.put("starred", r.isStarred() ? 1 : 0);
        v.put("visible", r.isVisible() ? 1 : 0);
        v.put("processed", r.isProcessed() ? 1 : 0);
        return v;
    }

    /**
     * Reads by position, not by name, so the indexes must follow COLUMNS exactly. For example,
     * index 16 is idx and index 26 is time.
     */
    private static Record fromCursor(Cursor c) {
        Record r = new Record();
        r.setLength(c.getLong(0));
        r.setCover(text(c, 1));
        r.setContent(text(c, 2));
        r.setName(text(c, 3));
        r.setFileName(text(c, 4));
        r.setDirectory(text(c, 5));
        r.setPath(text(c, 6));
        r.setMimeType(text(c, 7));
        r.setReferer(text(c, 8));
        r.setCookie(text(c, 9));
        r.setOrigin(text(c, 10));
        r.setUserAgent(text(c, 11));
        r.setAuthToken(text(c, 12));
        r.setTitle(text(c, 13));
        r.setDescription(text(c, 14));
        r.setNote(text(c, 15));
        r.setIndex(c.getInt(16));
        r.setState(c.getInt(17));
        r.setCount(c.getInt(18));
        r.setSortOrder(c.getInt(19));
        r.setRetryCount(c.getInt(20));
        r.setErrorCode(c.getInt(21));
        r.setAttributes(c.getInt(22));
        r.setSize(c.getLong(23));
        r.setLastModified(c.getLong(24));
        r.setTimestamp(c.getLong(25));
        r.setTime(c.getLong(26));
        r.setEnabled(c.getInt(27) != 0);
        r.setStarred(c.getInt(28) != 0);
        r.setVisible(c.getInt(29) != 0);
        r.setProcessed(c.getInt(30) != 0);
        return r;
    }

    /**
     * A NULL text column comes back as "", so Records read from the table never hold null strings.
     */
    private static String text(Cursor c, int column) {
        String s = c.getString(column);
        return s == null ? "" : s;
    }

    /**
     * Opens records.db at schema version 1. onCreate runs only when the file does not exist yet.
     */
    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "records.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The column list matches COLUMNS in name and order. id is an AUTOINCREMENT key, so
            // ids are never reused after a delete.
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, cover TEXT, content TEXT, "
                    + "name TEXT, file_name TEXT, directory TEXT, path TEXT, mime_type TEXT, referer TEXT, "
                    + "cookie TEXT, origin TEXT, user_agent TEXT, auth_token TEXT, title TEXT, description TEXT, "
                    + "note TEXT, idx INTEGER, state INTEGER, count INTEGER, sort_order INTEGER, "
                    + "retry_count INTEGER, error_code INTEGER, attributes INTEGER, size INTEGER, "
                    + "last_modified INTEGER, timestamp INTEGER, time INTEGER, enabled INTEGER, starred INTEGER, "
                    + "visible INTEGER, processed INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
