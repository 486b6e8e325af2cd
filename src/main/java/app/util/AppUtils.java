/*
 * Static helpers used across the app for preferences, screen size, memory, installed packages,
 * sharing, media scanning, file uris and durations. None of them keep state, and several catch and
 * print exceptions so a failing system call yields a default such as false or 0 instead of a
 * crash. createRecord relies on FileUtils to place a new download record in the current download
 * folder.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.WindowManager;

public class AppUtils {

    /**
     * Opens the file the platform's default-preferences helper uses (package name plus
     * "_preferences"), so both read and write one store.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Total memory in bytes, as ActivityManager reports it.
     */
    public static long getTotalMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.totalMem;
    }

    /**
     * Pixels, not dp.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Lets a fullscreen window draw into the display cutout. */
    public static void enableCutoutLayout(Activity activity) {
        // Cutout modes exist from API 28 (P) on; older devices keep the default layout. The
        // attributes are read, changed and written back because the window applies them only
        // through setAttributes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            CutoutHelper.applyCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            activity.getWindow().setAttributes(params);
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, which becomes false;
     * flags 0 ask for no extra details.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The default locale is written right to left. */
    public static boolean isRtl() {
        return android.text.TextUtils.getLayoutDirectionFromLocale(java.util.Locale.getDefault())
                == android.view.View.LAYOUT_DIRECTION_RTL;
    }

    /** An in-app purchase can be made: the Play Store, which sells it, is installed. */
    public static boolean isUpgradeEligible(Context context) {
        return isPackageInstalled(context, "com.android.vending");
    }

    /** Copies what the uri holds into the file; false on a failure. */
    public static boolean copyUriToFile(Context context, android.net.Uri uri, java.io.File file) {
        // Both streams start as null so the finally block can close whatever was opened;
        // closeStream skips null.
        java.io.InputStream in = null;
        java.io.OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            out = new java.io.FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // Copies 8 KB at a time until read reports the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            CommonUtils.closeStream(in);
            CommonUtils.closeStream(out);
        }
    }

    /** Offers the content at uri, of the given MIME type, to the apps that share. */
    public static void shareToPackage(Context context, String mimeType, android.net.Uri uri) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        // Grants the receiving app read access to the uri, which content uris such as those from
        // getFileUri need.
        intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // A null title keeps the chooser's default; a failure to start is printed and ignored.
            context.startActivity(android.content.Intent.createChooser(intent, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A duration in ms as "m:ss", or "h:mm:ss" from an hour on. */
    public static String formatDuration(long durationMs) {
        // Integer division drops the milliseconds: 3725000 ms is 3725 s, giving "1:02:05", and
        // 65000 ms gives "1:05"; Locale.US keeps the digits ASCII.
        long seconds = durationMs / 1000;
        if (seconds >= 3600) {
            return String.format(java.util.Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(java.util.Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** The screen change that was just started or finished runs without an animation. */
    public static void removeActivityTransition(Activity activity) {
        // Zero resource ids mean no enter and no exit animation.
        activity.overridePendingTransition(0, 0);
    }

    /** Tells the media index that the file at path was added, changed or removed. */
    public static void scanMediaFile(Context context, String path) {
        try {
            // Null MIME types let the scanner infer the type from the extension, and the null
            // callback means completion is not reported.
            android.media.MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A uri other apps can open the file with: through the FileProvider of this authority. */
    public static android.net.Uri getFileUri(Context context, java.io.File file, String authority) {
        // From API 24 (N) on, file uris handed to other apps are refused, so a content uri from
        // FileProvider is used; the authority must match a provider declared for this app, and the
        // file must lie under one of its configured paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return androidx.core.content.FileProvider.getUriForFile(context, authority, file);
        }
        return android.net.Uri.fromFile(file);
    }

    /** A new download: the media at url, found on pageUrl, of media type type, saved as fileName. */
    public static android.supprot.design.widgit.vo.Record createRecord(Context context, String url, String pageUrl,
                                                                       int type, String fileName) {
        // The media url is kept as the record's cover, the page url as its name and the media type
        // as its state; nulls become "" so later string use of these fields, such as
        // DownloadPauser building an id from the cover, never meets null. The directory is the
        // current download folder, and the time is the creation time in ms.
        android.supprot.design.widgit.vo.Record record = new android.supprot.design.widgit.vo.Record();
        record.setCover(url == null ? "" : url);
        record.setName(pageUrl == null ? "" : pageUrl);
        record.setState(type);
        record.setFileName(fileName == null ? "" : fileName);
        record.setDirectory(FileUtils.getDownloadDir(context).getAbsolutePath());
        record.setTime(System.currentTimeMillis());
        return record;
    }

    /** The duration of the video file in ms, 0 when it can't be read. */
    public static long getVideoDuration(String path) {
        // The duration metadata is text in milliseconds; a missing key, a file that can't be
        // opened and a value that can't be parsed all give 0.
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                // Runs in finally so the retriever is freed on every path.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Whether remote config picks the alternative dialog look (its layouts and the accent colour). */
    public static boolean isAltDialogStyle(Context context) {
        // False when the setting is absent.
        return app.prefs.PrefsProvider.getInstance().getBoolean(context, app.res.StringDecryptor.decrypt("", ""),
                false);
    }

    /** Focuses the view and shows the keyboard for it. */
    public static void showKeyboard(Context context, android.view.View view) {
        // Focus comes first because showSoftInput works on the focused view; SHOW_IMPLICIT marks
        // the request as not made directly by the user.
        view.requestFocus();
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
