/*
 * Glide's CenterCrop under the app's own type, so callers hand it to Glide as they would
 * CenterCrop; it adds no behaviour of its own.
 */
package app.bitmap;

import android.content.Context;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

/**
 * Scales the image to fill the target and crops the overflow (Glide's CenterCrop), for use before other
 * transformations.
 */
public class CropTransform extends CenterCrop {

    public CropTransform(Context context) {
        super();
    }
}
