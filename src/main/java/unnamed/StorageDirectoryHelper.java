/*
 * Picks the folder for saved statuses, trying the shared Pictures folder first and then the app's
 * own storage.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where saved statuses go: a folder in the shared Pictures folder, or the app's own pictures folder when that
 * one can't be made.
 */
public class StorageDirectoryHelper {
    private static final String FOLDER = "Status Saver";

    public static File getSaveDirectory(Context context) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER);
        // isDirectory is checked first because mkdirs returns false for a folder that already
        // exists, so an existing folder is reused.
        if (dir.isDirectory() || dir.mkdirs()) {
            return dir;
        }
        File own = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir can return null when external storage is unavailable; internal files
        // storage is used then.
        if (own == null) {
            own = context.getFilesDir();
        }
        dir = new File(own, FOLDER);
        // The result of mkdirs isn't checked, so the path is returned whether or not the folder
        // could be made.
        dir.mkdirs();
        return dir;
    }
}
