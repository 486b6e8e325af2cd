/*
 * Supplies the app's storage locations: a base directory from FileUtils, image-cache and temp
 * subdirectories under it, and a log file name. The singleton holds no state, so each call builds
 * the paths anew.
 */
package app.util;

import android.content.Context;

import java.io.File;

import app.res.StringDecryptor;

public class StorageDirs {
    private static StorageDirs instance = null;

    private StorageDirs() {

    }

    public static StorageDirs getInstance() {
        if (instance == null) {
            instance = new StorageDirs();
        }
        return instance;
    }

    public File getBaseDir(Context context) {
        return FileUtils.ensureFilesSubdirOther(context, StringDecryptor.decrypt("", ""));
    }

    public String getLogFileName() {
        return StringDecryptor.decrypt("", "");
    }

    /**
     * Only a File path is built here, and nothing in this method creates the subdirectory.
     */
    public File getImageCacheDir(Context context) {
        File rootDir = getBaseDir(context);
        return new File(rootDir, StringDecryptor.decrypt("", ""));
    }

    public File getTempDir(Context context) {
        File rootDir = getBaseDir(context);
        return new File(rootDir, StringDecryptor.decrypt("", ""));
    }
}
