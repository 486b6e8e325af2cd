/*
 * asBitmap() sets the inherited flag but returns the ImageBuilder type, so it must come first in a
 * call chain, before any other option.
 */
package app.image;

/**
 * A request made by {@link ImageLoader#load}: the options of {@link ImageBuilder}, and the choice to decode the
 * image as a Bitmap.
 */
public class ImageRequest extends ImageBuilder {

    ImageRequest(Object model) {
        super(model);
    }

    public ImageBuilder asBitmap() {
        asBitmap = true;
        return this;
    }
}
