/*
 * Offers static shortcuts that load an image into an ImageView through the app's image library,
 * with center crop, cross-fade, an optional target size and rounded or circular transforms. Every
 * public loader passes fixed flags to loadInternal. The plain ones ask for no rounding and the
 * rounded ones ask for corners with the default radius, and no public method here passes true for
 * circular. loadInternal picks a builder by source type, applies rules for file sources, then adds
 * size and transforms and starts the request. dpToPx converts density-independent pixels with
 * rounding.
 */
package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.Serializable;

import app.bitmap.CropTransform;
import app.cache.DiskCacheStrategy;
import app.image.ImageBuilder;
import app.image.ImageRequest;
import app.res.StringDecryptor;
import app.transform.CircleTransform;
import app.transform.RoundedCornersTransform;

public class ImageLoader {

    private static final String defaultTag = StringDecryptor.decrypt("", "");

    public static void load(Context context, ImageView imageView, Serializable obj) {
        // Zero width and height mean that no explicit size is set on the request.
        loadWithSize(context, imageView, obj, 0, 0);
    }

    public static void loadWithSize(Context context, ImageView imageView, Serializable obj, int width, int height) {
        loadInternal(context, imageView, obj, width, height, false, false, 0, RoundedCornersTransform.Corners.ALL, true);
    }

    /**
     * Despite the parameter name, true selects rounded corners, not a circle.
     */
    public static void loadOptional(Context context, ImageView imageView, Serializable obj, boolean circular) {
        if (circular) {
            loadRounded(context, imageView, obj);
        } else {
            load(context, imageView, obj);
        }
    }

    public static void loadRounded(Context context, ImageView imageView, Serializable obj) {
        loadRoundedWithSize(context, imageView, obj, 0, 0);
    }

    public static void loadRoundedWithSize(Context context, ImageView imageView, Serializable obj, int width, int height) {
        loadInternal(context, imageView, obj, width, height, false, true, 0, RoundedCornersTransform.Corners.ALL, true);
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel; 6 dp at density
        // 2.75 gives 16.5 + 0.5 = 17 px.
        return (int) (dp * density + 0.5f);
    }

    private static void loadInternal(Context context, ImageView imageView, Object obj, int width, int height, boolean circular, boolean hasRound, int radius, RoundedCornersTransform.Corners corners, boolean hasCrossFade) {
        if (imageView == null) {
            return;
        }
        // With a null source, the positive width, or else height, becomes the model as a boxed
        // Integer, which is Serializable and so takes the first branch below.
        if (obj == null) {
            if (width > 0) {
                obj = width;
            } else if (height > 0) {
                obj = height;
            }
        }
        // A hidden view is made visible first so the loaded image can be seen.
        if (imageView.getVisibility() == View.INVISIBLE || imageView.getVisibility() == View.GONE) {
            imageView.setVisibility(View.VISIBLE);
        }
        ImageBuilder requestBuilder = null;
        // Any Serializable object, a File included, takes this branch even if it is also a Uri or
        // Drawable, so the later branches see only non-serializable sources.
        if (obj instanceof Serializable) {
            requestBuilder = buildFromSerializable(context, (Serializable) obj);
        } else if (obj instanceof Uri) {
            requestBuilder = buildFromUri(context, (Uri) obj);
        } else if (obj instanceof Drawable) {
            requestBuilder = buildFromDrawable(context, (Drawable) obj);
        }
        // A source of any other type, or a null source with no positive size, loads nothing.
        if (requestBuilder == null) {
            return;
        }
        requestBuilder = requestBuilder.centerCrop().crossFade(hasCrossFade);
        if (obj instanceof File) {
            String path = ((File) obj).getAbsolutePath();
            if (!TextUtils.isEmpty(path)) {
                // When this config check passes and the path contains a certain marker, the
                // builder is dropped and the file loads as an untransformed bitmap with a
                // VideoThumbLoader listener. The size and rounding options do not apply to it.
                if (AppConfig.isSpecialBrand30(context) && path.contains(StringDecryptor.decrypt("", ""))) {
                    app.image.ImageLoader.with(context)
                            .load(((File) obj).getAbsolutePath())
                            .asBitmap()
                            .dontTransform()
                            .crossFade(true)
                            .listener(new VideoThumbLoader(context, ((File) obj).getAbsolutePath()))
                            .into(imageView);
                    return;
                }
                // Files with this suffix bypass the disk cache.
                if (path.toLowerCase().endsWith(StringDecryptor.decrypt("", ""))) {
                    requestBuilder = requestBuilder.setDiskCacheStrategy(DiskCacheStrategy.NONE);
                }
            }
        }

        if (width > 0) {
            requestBuilder = requestBuilder.setWidth(width);
        }
        if (height > 0) {
            requestBuilder = requestBuilder.setHeight(height);
        }
        if (circular) {
            requestBuilder = requestBuilder.transform(new CircleTransform(context));
        } else if (hasRound && AppConfig.isRoundedThumbnailEnabled(context)) {
            if (radius <= 0) {
                radius = dpToPx(context, 6);
            }
            requestBuilder = requestBuilder.transform(new CropTransform(context), new RoundedCornersTransform(context, radius, 0, corners));
        }
        requestBuilder.into(imageView);
    }

    private static ImageRequest buildFromDrawable(Context context, Drawable obj) {
        return app.image.ImageLoader.with(context).load(obj);
    }

    private static ImageRequest buildFromUri(Context context, Uri obj) {
        return app.image.ImageLoader.with(context).load(obj);
    }

    private static ImageRequest buildFromSerializable(Context context, Serializable obj) {
        return app.image.ImageLoader.with(context).load(obj);
    }

}
