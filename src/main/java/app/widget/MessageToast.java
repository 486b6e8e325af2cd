/*
 * Shows the given message as a long toast on the activity through ToastUtil.
 */
package app.widget;

import android.app.Activity;
import android.widget.Toast;

import app.util.ToastUtil;

/**
 * A long toast with a message for the user.
 */
public class MessageToast {
    public void show(Activity activity, String message) {
        ToastUtil.showToast(activity, message, Toast.LENGTH_LONG);
    }
}
