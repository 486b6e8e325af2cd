/*
 * Shows the feedbackThanks string as a toast on the given activity through ToastUtil.
 */
package feedback;

import android.app.Activity;

import app.res.StringIds;
import app.util.ToastUtil;

/**
 * Runs when the feedback screen came back with its message sent: thanks the user.
 */
public class FeedbackLauncher {

    public void launch(Activity activity) {
        ToastUtil.showToastRes(activity, StringIds.feedbackThanks);
    }
}
