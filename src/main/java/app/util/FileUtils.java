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
}
