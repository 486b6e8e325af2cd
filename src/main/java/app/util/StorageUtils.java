/*
 * Reads StatFs block counters to describe storage. Two methods fill the STORAGE_SUMMARY string
 * with formatted used and total sizes, one for the data directory and one for any given path. A
 * third method returns the data directory's free space in megabytes. Each of the three catches
 * exceptions and errors and returns a default ("" or 100) instead of failing; the last method
 * returns the download folder path from FileUtils.
 */
package app.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;
import app.res.StringDecryptor;
import app.resources.MessageStringIds;

import java.io.File;

public class StorageUtils {

    public static String getDataStorageSummary(Context context) {
        String summary = "";
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            long availableBlocks = stat.getAvailableBlocks();
            summary = context.getString(MessageStringIds.STORAGE_SUMMARY,
                    Formatter.formatFileSize(context, (totalBlocks - availableBlocks) * blockSize),
                    Formatter.formatFileSize(context, totalBlocks * blockSize));
        } catch (VerifyError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return summary;
    }

    public static String getStorageSummary(Context context, String path) {
        String summary = "";
        try {
            // A path that StatFs cannot read throws here, and the method returns "".
            StatFs stat = new StatFs(path);
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            long availableBlocks = stat.getAvailableBlocks();
            summary = context.getString(MessageStringIds.STORAGE_SUMMARY,
                    Formatter.formatFileSize(context, (totalBlocks - availableBlocks) * blockSize),
                    Formatter.formatFileSize(context, totalBlocks * blockSize));
        } catch (VerifyError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return summary;
    }

    public static float getAvailableStorageMb() {
        // 100 is returned when StatFs fails and also when it reports 0 free bytes.
        float size = 100f;
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // The long byte count is divided by 1024 as an integer and then by 1024f. For example,
            // 262,144 blocks of 4096 bytes give 1,073,741,824 bytes, then 1,048,576, then 1024.0
            // MB.
            float availableInMb = (availableBlocks * blockSize) / 1024 / 1024f;
            Log.e(StringDecryptor.decrypt("",""), availableInMb + StringDecryptor.decrypt("",""));
            return size = availableInMb > 0 ? availableInMb : size;
        } catch (VerifyError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return size;
    }

    /** The path of the folder downloads are saved in. */
    public static String getDownloadDirPath(Context context) {
        return FileUtils.getDownloadDir(context).getAbsolutePath();
    }
}
