/*
 * Returns the paths of existing app-specific external files directories, skipping null entries for
 * unavailable volumes and missing directories; the result may be empty.
 */
package app.download;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

public class ExternalDirs {
    public static ArrayList<String> getExistingExternalDirs(Context context) {
        File[] files = context.getExternalFilesDirs(null);
        ArrayList<String> paths = new ArrayList<>(files.length + 1);
        for (File file : files) {
            if (file != null && file.exists()) {
                paths.add(file.getPath());
            }
        }
        return paths;
    }
}
