/*
 * Resolves and creates the app's folders: private subfolders of filesDir, the cache path, and the
 * download folder set in AppSettings.
 */
package app.util;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /** A folder under the app's files dir, made when missing. */
    public static File ensureFilesSubdirOther(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The app's cache folder. */
    public static String getCacheDirPath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * The folder downloads are saved in: the one the app moved them to (AppSettings downloadDir, when it holds a
     * folder path), else the public Download folder. Made when missing.
     */
    public static File getDownloadDir(Context context) {
        String path = AppSettings.getInstance(context).getDownloadDir();
        // An empty or relative setting falls back to the public Download folder: "" or "Videos"
        // gives Download, while "/storage/emulated/0/Videos" is used as it is.
        File dir = android.text.TextUtils.isEmpty(path) || !new File(path).isAbsolute()
                ? android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS)
                : new File(path);
        if (!dir.exists()) {
            // mkdirs also makes any missing parent folders.
            dir.mkdirs();
        }
        return dir;
    }
}
