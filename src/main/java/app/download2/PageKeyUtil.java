package app.download2;

import com.liulishuo.filedownloader.util.FileDownloadUtils;

/**
 * The keys FileDownloader gives a download: its task id, made from the url and the file path, and the path of its
 * partial file.
 */
public class PageKeyUtil {

    public static int buildKey(String url, String path) {
        return FileDownloadUtils.generateId(url, path);
    }

    public static int buildPageKey(String url, String path) {
        return FileDownloadUtils.generateId(url, path);
    }

    public static int generateId(String url, String path) {
        return FileDownloadUtils.generateId(url, path);
    }

    /** The file the engine writes while it downloads to path. */
    public static String toPageKey(String path) {
        return FileDownloadUtils.getTempPath(path);
    }

    public static String getAlternatePath(String path) {
        return FileDownloadUtils.getTempPath(path);
    }

    public static String extractName(String path) {
        return FileDownloadUtils.getTempPath(path);
    }
}
