/*
 * Hands out a new ImageLoader on every with() or getInstance() call. The context it keeps is used
 * only by clearMemory, because each request takes its Glide manager from the target view in
 * ImageBuilder.into.
 */
package app.image;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * The app's image loader: a thin facade over Glide. {@code with(context)} gives the loader of that context,
 * {@code load(model)} a request to configure and show with {@code into(imageView)}.
 */
public class ImageLoader {
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public static ImageLoader getInstance(Context context) {
        return with(context);
    }

    /** A request for a URL/path string, File, Uri, Drawable, Bitmap or drawable resource id. */
    public ImageRequest load(Object model) {
        return new ImageRequest(model);
    }

    /**
     * The int is boxed to an Integer, so into() loads it through Glide's resource-id overload.
     */
    public ImageRequest loadResource(int resourceId) {
        return new ImageRequest(resourceId);
    }

    /** A request with nothing to load: the view shows the placeholder. */
    public ImageBuilder placeholder(int resourceId) {
        // The null model sends into() down the load(Object) path with null.
        return new ImageRequest(null).placeholder(resourceId);
    }

    /** Frees the memory cache (main thread only). */
    public void clearMemory() {
        Glide.get(context).clearMemory();
    }
}
