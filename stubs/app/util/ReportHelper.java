/* Stand-in for the analytics SDK: there is no analytics server here, so events go to logcat. */
package app.util;

import android.content.Context;
import android.util.Log;

public class ReportHelper {
    public static void logEvent(Context context, String category, String name) {
        Log.d("ReportHelper", category + " " + name);
    }

    public static void recordEvent(Context context, String category, String name) {
        Log.d("ReportHelper", category + " " + name);
    }

    public static void logScreen(Context context, String screen) {
        Log.d("ReportHelper", "screen " + screen);
    }

    /** The parse report of a page: how many links were found, and why or what when none. */
    public static void classifyAndReport(Context context, String url, int count, String reason, String json) {
        Log.d("ReportHelper", "parse " + url + " " + count + " " + reason + " " + json);
    }

    /** A download's progress: stage 0 queued, 1 finished. */
    public static void reportRecord(Context context, android.supprot.design.widgit.vo.Record record, int stage) {
        Log.d("ReportHelper", "download " + stage + " " + record.getName() + " " + record.getCover());
    }

    /** A failed download, with the kind of failure and its message. */
    public static void classifyRecord(Context context, android.supprot.design.widgit.vo.Record record, int type,
                                      String error) {
        Log.d("ReportHelper", "download_error " + type + " " + record.getName() + " " + error);
    }

    /** A download finished and can be opened. */
    public static void reportOpen(Context context) {
        Log.d("ReportHelper", "download_open");
    }

    /** A small file (under 3 MB) finished: its page and media URL. */
    public static void reportSixChunks(Context context, String pageUrl, String mediaUrl) {
        Log.d("ReportHelper", "download_small " + pageUrl + " " + mediaUrl);
    }

    /** A download failed before any byte arrived: its page, media URL and error. */
    public static void reportNineChunks(Context context, String pageUrl, String mediaUrl, String error) {
        Log.d("ReportHelper", "download_fail_empty " + pageUrl + " " + mediaUrl + " " + error);
    }

    /** A failed download is parsed again: its page, media URL and error. */
    public static void reportNineChunksAlt(Context context, String pageUrl, String mediaUrl, String error) {
        Log.d("ReportHelper", "download_reparse " + pageUrl + " " + mediaUrl + " " + error);
    }

    /** A record got a new media URL from its page: the page and the URL. */
    public static void reportPair(Context context, String pageUrl, String mediaUrl) {
        Log.d("ReportHelper", "download_relink " + pageUrl + " " + mediaUrl);
    }

    /** How the user left the player for a record: its page, its media URL and the way out. */
    public static void reportSevenChunks(Context context, String pageUrl, String mediaUrl, String action) {
        Log.d("ReportHelper", "player_exit " + action + " " + pageUrl + " " + mediaUrl);
    }

    public static void logEvent(Context context, String name) {
        Log.d("ReportHelper", name);
    }
}
