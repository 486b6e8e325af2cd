/*
 * Extends an autocomplete text field so that a short tap notifies a registered listener before the
 * default touch handling runs, and so that suggestions can be filtered and shown on demand.
 * onTouchEvent records the press time on DOWN and checks it on UP against the system long-press
 * timeout. filterAndShow asks SuggestionPolicy whether suggestions are allowed before it filters
 * and opens the dropdown.
 */
package android.supprot.design.widgit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import util.SuggestionPolicy;

/**
 * 首先根据系统长按时长定义 isLongPress 方法，然后在 onTouchEvent 中记录 DOWN 的事件，并处理 UP 事件，当非长按时回调 OnPreFocusListener
 *
 */

public class CommonSearchView extends AppCompatAutoCompleteTextView {
    /**
     * Set on DOWN and cleared on CANCEL; an UP fires the listener only while this is true.
     */
    private boolean pressed;
    private OnPreFocusListener preFocusListener;
    private long downTime;

    public interface OnPreFocusListener {
        void onPreFocus();
    }

    public CommonSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * For example, with a 500 ms timeout, a release 300 ms after DOWN counts as a short tap.
     */
    private boolean isLongPress() {
        return System.currentTimeMillis() - downTime >= ViewConfiguration.getLongPressTimeout();
    }

    /**
     * Does nothing if suggestions are suppressed or the popup is already open; any exception is
     * printed and swallowed.
     */
    public void filterAndShow(CharSequence text, int keyCode) {
        try {
            if (!SuggestionPolicy.isSuppressed() && !isPopupShowing()) {
                performFiltering(text, keyCode);
                showDropDown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returning true lets filtering run at any text length, including empty text.
     */
    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                break;
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                pressed = true;
                break;
            case MotionEvent.ACTION_UP:
                if (pressed && !isLongPress()) {
                    if (preFocusListener != null) {
                        preFocusListener.onPreFocus();
                    }
                }
                break;
            default:
                break;
        }
        // The listener has already run by this point; if the superclass throws, the event is
        // reported as not handled.
        try {
            return super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setOnPreFocusListener(OnPreFocusListener preFocusListener) {
        this.preFocusListener = preFocusListener;
    }
}
