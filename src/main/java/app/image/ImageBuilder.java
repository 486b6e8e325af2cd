/*
 * Collects the options for one image request in a fluent builder and replays them onto Glide in
 * into(). Most setters store back the RequestOptions that each call returns. Cross-fade, size,
 * listener and decode mode sit in plain fields that are read only at into() time. into() picks
 * bitmap or drawable decoding and chooses the load overload from the model's runtime type. It then
 * applies the options with any size override and adds the transition and listener before starting
 * the load.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

import app.cache.DiskCacheStrategy;

/**
 * The options of one image request (placeholder, error image, scaling, size, cache, transformations, listener),
 * applied to Glide when the request is shown with {@link #into(ImageView)}.
 */
public class ImageBuilder {
    /**
     * Fixed at construction; its concrete type is examined only when into() picks a load overload.
     */
    protected final Object model;
    /**
     * Set only by the ImageRequest subclass; it makes into() start from asBitmap() instead of
     * asDrawable().
     */
    protected boolean asBitmap;
    /**
     * Starts empty; every option setter replaces this reference with the RequestOptions its call
     * returns.
     */
    private RequestOptions options = new RequestOptions();
    /**
     * Off by default, so no transition is added unless crossFade(true) is called.
     */
    private boolean crossFade;
    private RequestListener<?> listener;
    /**
     * Together with height, 0 means unset; into() lets a single set side fill in the other.
     */
    private int width;
    private int height;

    /**
     * Package-private, so only code in this package, such as ImageLoader and ImageRequest, can
     * create a builder.
     */
    ImageBuilder(Object model) {
        this.model = model;
    }

    public ImageBuilder placeholder(int resourceId) {
        options = options.placeholder(resourceId);
        return this;
    }

    public ImageBuilder placeholder(Drawable drawable) {
        options = options.placeholder(drawable);
        return this;
    }

    public ImageBuilder error(int resourceId) {
        options = options.error(resourceId);
        return this;
    }

    public ImageBuilder error(Drawable drawable) {
        options = options.error(drawable);
        return this;
    }

    public ImageBuilder centerCrop() {
        options = options.centerCrop();
        return this;
    }

    /**
     * Also clears crossFade, so into() adds no transition. A later crossFade(true) turns it back
     * on, because the two settings are kept separately.
     */
    public ImageBuilder dontAnimate() {
        options = options.dontAnimate();
        crossFade = false;
        return this;
    }

    public ImageBuilder dontTransform() {
        options = options.dontTransform();
        return this;
    }

    public ImageBuilder crossFade(boolean enabled) {
        crossFade = enabled;
        return this;
    }

    /**
     * Reads the strategy field of the app's DiskCacheStrategy wrapper; a null argument throws a
     * NullPointerException here.
     */
    public ImageBuilder setDiskCacheStrategy(DiskCacheStrategy strategy) {
        options = options.diskCacheStrategy(strategy.strategy);
        return this;
    }

    public ImageBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public ImageBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    @SafeVarargs
    public final ImageBuilder transform(Transformation<Bitmap>... transformations) {
        options = options.transform(transformations);
        return this;
    }

    /**
     * Stored with a wildcard type and cast to the raw RequestListener in into(), so its type
     * argument is never checked against the decode type.
     */
    public ImageBuilder listener(RequestListener<?> listener) {
        this.listener = listener;
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void into(ImageView imageView) {
        // A null view ends the call silently; no request is built or started.
        if (imageView == null) {
            return;
        }
        // The view's fragment or activity owns the request, so it stops with their lifecycle.
        RequestManager manager = Glide.with(imageView);
        // The raw type lets the bitmap and drawable builders share one variable through the load,
        // apply and listener steps.
        RequestBuilder builder = asBitmap ? manager.asBitmap() : manager.asDrawable();
        // Each cast selects the matching Glide load overload. A null model, such as the one
        // ImageLoader.placeholder creates, fails every instanceof test and reaches load(Object).
        if (model instanceof String) {
            builder = builder.load((String) model);
        } else if (model instanceof Integer) {
            builder = builder.load((Integer) model);
        } else if (model instanceof File) {
            builder = builder.load((File) model);
        } else if (model instanceof Uri) {
            builder = builder.load((Uri) model);
        } else if (model instanceof Drawable) {
            builder = builder.load((Drawable) model);
        } else if (model instanceof Bitmap) {
            builder = builder.load((Bitmap) model);
        } else {
            builder = builder.load(model);
        }
        RequestOptions applied = options;
        // If only one side is set it is used for both. For example, width 200 and height 0 give
        // override(200, 200), while width 120 and height 80 give override(120, 80).
        if (width > 0 || height > 0) {
            applied = applied.override(width > 0 ? width : height, height > 0 ? height : width);
        }
        builder = builder.apply(applied);
        // The transition class must match the decode type chosen above, bitmap or drawable.
        if (crossFade) {
            builder = builder.transition(asBitmap ? BitmapTransitionOptions.withCrossFade()
                    : DrawableTransitionOptions.withCrossFade());
        }
        if (listener != null) {
            builder = builder.listener((RequestListener) listener);
        }
        // Starts the load. The builder's fields are left as they are, so a second into() builds
        // another request from the same settings.
        builder.into(imageView);
    }
}
