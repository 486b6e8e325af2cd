/*
 * Intercepts the back key in onKeyPreIme, before the input method sees it, and hands it to the one
 * listener set with setOnBackPressed; with no listener, the key is handled as usual.
 */
package video.downloader.videodownloader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that reports the back key pressed while the soft keyboard is up (the keyboard would
 * otherwise take it without the screen knowing).
 */
public class BackAwareEditText extends AppCompatEditText {

    public interface OnBackPressedListener {
        void onBackPressed();
    }

    private OnBackPressedListener onBackPressed;

    public BackAwareEditText(Context context) {
        super(context);
    }

    public BackAwareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackAwareEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBackPressed(OnBackPressedListener listener) {
        onBackPressed = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up is taken, so one press calls the listener once. Returning true keeps the
        // event from the input method, while the key-down still goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && onBackPressed != null) {
            onBackPressed.onBackPressed();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
