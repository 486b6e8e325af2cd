/*
 * Wraps ViewPager with a flag that, when false, makes it neither intercept nor handle touches, so
 * pages change only from code, such as setCurrentItem.
 */
package android.supprot.design.widgit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off (the files screen switches pages from its bottom navigation only).
 */
public class MyViewPager extends ViewPager {
    private boolean enableScroll = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableScroll(boolean enableScroll) {
        this.enableScroll = enableScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Both touch paths check the flag: blocking interception alone would still let a drag that
        // lands on the pager itself scroll it.
        return enableScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enableScroll && super.onTouchEvent(ev);
    }
}
