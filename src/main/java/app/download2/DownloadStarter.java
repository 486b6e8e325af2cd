/*
 * start() checks the item and hands probe() to the shared background pool, so the caller never
 * waits on the network. probe() sends a HEAD request with whichever of the item's referer, user
 * agent, cookie and origin are set. From a successful answer it copies the size, type and
 * modification time into the item. It then notifies the static DownloadCallbacks listener.
 */
package app.download2;

import android.content.Context;
import android.text.TextUtils;

import java.util.Date;

import app.model.MediaItem2;
import app.net.HttpClient;
import app.task.DownloadCallbacks;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Probes a found link in the background (a HEAD request with the link's headers) for its size, type and
 * modification time, and tells the parse listener that the link was updated.
 */
public class DownloadStarter {

    public void start(Context context, MediaItem2 item) {
        if (item == null || TextUtils.isEmpty(item.getUrl())) {
            return;
        }
        BackgroundExecutor.getInstance().execute(() -> probe(item));
    }

    private void probe(MediaItem2 item) {
        try {
            Request.Builder builder = new Request.Builder().url(item.getUrl()).head();
            if (!TextUtils.isEmpty(item.getReferer())) {
                builder.header("Referer", item.getReferer());
            }
            if (!TextUtils.isEmpty(item.getUserAgent())) {
                builder.header("User-Agent", item.getUserAgent());
            }
            if (!TextUtils.isEmpty(item.getCookie())) {
                builder.header("Cookie", item.getCookie());
            }
            if (!TextUtils.isEmpty(item.getOrigin())) {
                builder.header("Origin", item.getOrigin());
            }
            try (Response response = HttpClient.getInstance().newCall(builder.build()).execute()) {
                // A failed status returns before the listener is called, so a link is reported
                // only after a successful probe.
                if (!response.isSuccessful()) {
                    return;
                }
                String length = response.header("Content-Length");
                // A length that is not a number throws NumberFormatException. The outer catch
                // swallows it, and the listener is not called.
                if (!TextUtils.isEmpty(length)) {
                    item.setSize(Long.parseLong(length));
                }
                String type = response.header("Content-Type");
                // A type the item already has is kept; the server's type fills in only a missing
                // one.
                if (TextUtils.isEmpty(item.getMimeType()) && !TextUtils.isEmpty(type)) {
                    item.setMimeType(type);
                }
                Date modified = response.headers().getDate("Last-Modified");
                if (modified != null) {
                    item.setLastModified(modified.getTime());
                }
            }
            // The static field is read once into a local, so the check and the call see the same
            // listener.
            DownloadCallbacks.DownloadListener listener = DownloadCallbacks.listener;
            if (listener != null) {
                listener.onLinkUpdated(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
