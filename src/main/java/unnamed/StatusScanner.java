/*
 * scanStatuses collects the matching files from every folder in STATUS_DIRS under the external
 * storage root, sorts them by modification time and wraps each one in a StatusItem. isVideo and
 * isMedia decide by case-insensitive file extension, so the grid badge, the preview choice and the
 * share MIME type all agree on what counts as a video.
 */
package unnamed;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Finds the statuses that WhatsApp keeps on shared storage: its old folder and, from Android 11, the one under
 * Android/media. Only image and video files are listed, newest first.
 */
public class StatusScanner {
    private static final String[] STATUS_DIRS = {
            "WhatsApp/Media/.Statuses",
            "Android/media/com.whatsapp/WhatsApp/Media/.Statuses"
    };
    private static final String[] EXTENSIONS = {".jpg", ".jpeg", ".png", ".webp", ".gif", ".mp4", ".3gp", ".mkv"};

    public static List<StatusItem> scanStatuses() {
        List<File> files = new ArrayList<>();
        File root = Environment.getExternalStorageDirectory();
        for (String dir : STATUS_DIRS) {
            File[] found = new File(root, dir).listFiles();
            // listFiles gives null when a folder is missing or unreadable, so that folder is
            // skipped. With neither folder present the result is an empty list.
            if (found == null) {
                continue;
            }
            for (File file : found) {
                // Subfolders and files with other extensions are left out.
                if (file.isFile() && isMedia(file.getName())) {
                    files.add(file);
                }
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b to a sorts newest first; for example, times 100 and 200 come out as
                // 200, 100.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<StatusItem> statuses = new ArrayList<>();
        for (File file : files) {
            statuses.add(new StatusItem(file));
        }
        return statuses;
    }

    public static boolean isVideo(String fileName) {
        // Locale.ROOT keeps lower-casing independent of the device language, so "CLIP.MP4" matches
        // ".mp4".
        String name = fileName.toLowerCase(Locale.ROOT);
        return name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".mkv");
    }

    private static boolean isMedia(String fileName) {
        String name = fileName.toLowerCase(Locale.ROOT);
        for (String extension : EXTENSIONS) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
