/*
 * Network and task helpers. extractHost trims a URL down to scheme and host, and parseRangeTotal
 * reads a total size from a partial-content response. Two clipboard helpers read and blank the
 * primary clip, and four factory methods fill in MediaItem2 objects. Each short factory delegates
 * to its longer form with an empty extra value. clearClipboard calls getClipboardText first and
 * only overwrites the clip when that returns non-empty text.
 */
package app.download2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;

import app.model.MediaItem2;
import okhttp3.Response;
import app.res.StringDecryptor;

public class NetUtils {
    public static String extractHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String httpPrefix = StringDecryptor.decrypt("", "");
        // The scheme choice is made on the raw URL before any trimming.
        boolean isHttps = url.startsWith(httpPrefix);
        int slashIndex = url.indexOf('/', 8);
        if (slashIndex != -1) {
            url = url.substring(0, slashIndex);
        }
        URI uri = null;
        try {
            uri = new URI(url);
        }
        catch (URISyntaxException e) {
            // A malformed URL leaves uri null, so the method returns the trimmed string unchanged.
            e.printStackTrace();
        }
        String host = null;
        if (uri != null) {
            host = uri.getHost();
        }
        if (host != null && !host.isEmpty()) {
            // The result is one of two fixed prefixes plus the bare host, so any port, user info
            // or path is dropped.
            return isHttps ? (StringDecryptor.decrypt("", "") + host) : (StringDecryptor.decrypt("", "")+ host);
        }
        return url;
    }

    public static long parseRangeTotal(Response resp) {
        try {
            // Only a 206 answer is read; any other status or a null response returns 0.
            if (resp != null && resp.code() == 206) {
                String headerName = StringDecryptor.decrypt("", "");
                String rangeHeader = resp.header(headerName, "");
                String separator = StringDecryptor.decrypt("", "");
                // split treats the separator as a regular expression; with fewer than two pieces
                // the method returns 0, and a non-numeric second piece makes parseLong throw,
                // which also ends in 0.
                String[] parts = rangeHeader.split(separator);
                if (parts.length >= 2) {
                    return Long.parseLong(parts[1]);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    public static String getClipboardText(Context context, ClipboardManager manager) {
        try {
            if (manager == null) {
                String serviceName = StringDecryptor.decrypt("", "");
                manager = (ClipboardManager) context.getSystemService(serviceName);
            }
            // An empty clipboard, a first item without text or a missing service each throw inside
            // this chain and end in the catch, which returns an empty string.
            String text = manager.getPrimaryClip().getItemAt(0).getText().toString();
            return text.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static MediaItem2 createTask(String url, String pageUrl, int type, String mimeType, String title) {
        return createTaskWithExtra(url, pageUrl, type, mimeType, title, "");
    }

    public static MediaItem2 createTaskWithExtra(String url, String pageUrl, int type, String mimeType, String title, String extra) {
        MediaItem2 item = new MediaItem2();
        item.setUrl(url);
        item.setPageUrl(pageUrl);
        // The page URL doubles as the referer.
        item.setReferer(pageUrl);

        item.setType(type);
        item.setMimeType(mimeType);
        item.setFileName(title);
        item.setExtra(extra);
        return item;
    }

    public static MediaItem2 createDownloadTask(String dlUrl, String pageUrl, String title, int quality, int durationMs, String thumbnail) {
        return createDownloadTaskWithExtra(dlUrl, pageUrl, title, quality, durationMs, thumbnail, "");
    }

    public static MediaItem2 createDownloadTaskWithExtra(String dlUrl, String pageUrl, String title, int quality, int durationMs, String thumbnail, String extra) {
        MediaItem2 item = new MediaItem2();
        item.setUrl(dlUrl);
        item.setPageUrl(pageUrl);
        // Quality 10 gives type 4; every other quality, including 0, gives type 2.
        if (quality == 10) {
            item.setType(4);
        } else {
            item.setType(2);
        }
        item.setMimeType(StringDecryptor.decrypt("", ""));
        item.setReferer(pageUrl);
        item.setFileName(title);
        item.setQuality(quality);
        item.setDuration(durationMs);
        item.setThumbnail(thumbnail);
        item.setExtra(extra);
        // Items built here are flagged to start on their own, a flag createTaskWithExtra does not
        // set.
        item.setAutoStart(true);
        return item;
    }

    public static void clearClipboard(Context context, ClipboardManager manager) {
        try {
            if (manager == null) {
                String serviceName = StringDecryptor.decrypt("", "");
                manager = (ClipboardManager) context.getSystemService(serviceName);
            }
            String text = getClipboardText(context, manager);
            if (!TextUtils.isEmpty(text)) {
                // Replaces the clip with empty plain text rather than removing it, and only when
                // there was text to begin with.
                ClipData clip = ClipData.newPlainText("", "");
                manager.setPrimaryClip(clip);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
