/*
 * Measures the view so the picture keeps its aspect ratio: the height is computed from the given
 * width, and plain ImageView measuring applies whenever that can't be done.
 */
package android.supprot.design.widgit.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that keeps its picture's aspect ratio: the height follows the width it is given.
 */
public class ScalingImageView extends AppCompatImageView {

    public ScalingImageView(Context context) {
        super(context);
    }

    public ScalingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // Falls back to normal measuring when there is no drawable, no width, an exact height from
        // the parent, or a drawable without an intrinsic size. A missing size would divide by zero
        // or give a meaningless ratio.
        if (drawable == null || width == 0
                || View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Integer math truncates. For example, a 400 by 300 picture at width 1080 gives 1080 * 300
        // / 400 = 810.
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}
