/*
 * When Glide fails to load a bitmap, onLoadFailed opens the file at path with
 * MediaMetadataRetriever, takes a frame and hands it straight to the target. Returning true tells
 * Glide the failure is handled, so the target's failure callback is not invoked; false leaves the
 * failure to Glide. Successful loads are also left to Glide, because onResourceReady returns
 * false.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Image-request listener for a video file: when the image loader can't decode a thumbnail, it takes a frame
 * from the file itself and shows that instead.
 */
public class VideoThumbLoader implements RequestListener<Bitmap> {
    private final String path;

    public VideoThumbLoader(Context context, String path) {
        this.path = path;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Without a time, the retriever picks a representative frame; the result can be null.
            frame = retriever.getFrameAtTime();
        } catch (RuntimeException ignored) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (frame == null) {
            return false;
        }
        // A null transition shows the frame without animation.
        target.onResourceReady(frame, null);
        return true;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }
}
