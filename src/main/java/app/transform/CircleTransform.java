/*
 * Glide's circle crop behind a constructor that takes a Context; CircleCrop does all the cropping.
 */
package app.transform;

import android.content.Context;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * Crops the image to a circle (Glide's CircleCrop).
 */
public class CircleTransform extends CircleCrop {

    public CircleTransform(Context context) {
        super();
    }
}
