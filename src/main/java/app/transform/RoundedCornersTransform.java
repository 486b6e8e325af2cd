/*
 * Draws the source bitmap into a same-sized ARGB_8888 bitmap taken from Glide's pool, painting
 * only inside a rounded rectangle so pixels outside it stay transparent. equals, hashCode and
 * updateDiskCacheKey are all built from radius, margin and corners, so Glide treats two instances
 * with equal values as one transformation for memory and disk caching.
 */
package app.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Rounds the corners of the image with the given radius, inset by the given margin.
 */
public class RoundedCornersTransform extends BitmapTransformation {
    private static final String ID = "app.transform.RoundedCornersTransform";

    public enum Corners {
        ALL
    }

    private final int radius;
    private final int margin;
    private final Corners corners;

    public RoundedCornersTransform(Context context, int radius, int margin, Corners corners) {
        this.radius = radius;
        this.margin = margin;
        this.corners = corners;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The output keeps the source size; setHasAlpha is needed so the area outside the rounded
        // rectangle can be transparent.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With CLAMP and no matrix the shader maps source pixels one to one from the canvas
        // origin, so the rectangle shows the source at its own place: margin 10 on a 200x100 image
        // shows x 10..190 and y 10..90.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(result);
        canvas.drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundedCornersTransform)) {
            return false;
        }
        RoundedCornersTransform other = (RoundedCornersTransform) o;
        return other.radius == radius && other.margin == margin && other.corners == corners;
    }

    @Override
    public int hashCode() {
        // For example, radius 8, margin 2 and ALL give ID.hashCode() + 8000 + 20 + 0.
        return ID.hashCode() + radius * 1000 + margin * 10 + corners.ordinal();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key text, e.g. ID followed by "8_2_ALL", changes whenever a field changes, so
        // results cached for other settings are never reused.
        messageDigest.update((ID + radius + "_" + margin + "_" + corners).getBytes(Charset.forName("UTF-8")));
    }
}
