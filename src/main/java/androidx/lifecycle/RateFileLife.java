/*
 * Lifecycle observer for one activity that turns two static flags into a one-time rating prompt.
 * On ON_RESUME with fileOpened set, it clears the flag and shows a dialog unless this tag was
 * already prompted. It records the tag in its own preferences so the prompt for that tag never
 * repeats. On ON_DESTROY with leftFromCompletedPage set, it clears both flags. The dialog's
 * buttons open the store page, open feedback, or dismiss.
 */
package androidx.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import app.feedback.FeedbackSender;
import app.res.StringIds;
import app.util.ReportHelper;

/**
 * The rate-us prompt of the files screen. When the screen comes back after the user opened a downloaded file
 * ({@link #fileOpened}), it asks once (per tag) for a rating in the store or a feedback message. Leaving the files
 * screen from its completed page ({@link #leftFromCompletedPage}) drops a prompt that is still pending.
 */
public class RateFileLife implements LifecycleEventObserver {
    /** Set when a downloaded file was opened. */
    public static boolean fileOpened;
    /** Set when the user leaves the files screen from its completed page. */
    public static boolean leftFromCompletedPage;

    private final Activity activity;
    private final String tag;
    private final FeedbackSender feedbackSender;

    public RateFileLife(Activity activity, String tag, FeedbackSender feedbackSender) {
        this.activity = activity;
        this.tag = tag;
        this.feedbackSender = feedbackSender;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME && fileOpened) {
            // Cleared before showing, so one opened file yields at most one prompt attempt, even
            // when the tag check then stops it.
            fileOpened = false;
            showPrompt();
        } else if (event == Lifecycle.Event.ON_DESTROY && leftFromCompletedPage) {
            leftFromCompletedPage = false;
            // Clearing fileOpened too means a file opened before leaving the completed page won't
            // prompt on a later screen.
            fileOpened = false;
        }
    }

    private void showPrompt() {
        SharedPreferences prefs = activity.getSharedPreferences("rate_file_life", Context.MODE_PRIVATE);
        // The tag is the preference key, so each tag is asked at most once until the app's data is
        // cleared. A closing activity is skipped without marking the tag.
        if (prefs.getBoolean(tag, false) || activity.isFinishing()) {
            return;
        }
        // Marked before the dialog appears, so cancelling or dismissing it still counts as asked.
        prefs.edit().putBoolean(tag, true).apply();
        ReportHelper.logEvent(activity, tag, "rate_show");
        new AlertDialog.Builder(activity)
                .setMessage(StringIds.rateMessage)
                .setPositiveButton(StringIds.rateNow, (dialog, which) -> openStore())
                .setNeutralButton(StringIds.rateFeedback, (dialog, which) -> feedbackSender.openFeedback(activity, 2, ""))
                .setNegativeButton(StringIds.cancel, null)
                .show();
    }

    private void openStore() {
        ReportHelper.logEvent(activity, tag, "rate_click");
        try {
            // Opens the store entry for this app's own package; when no app handles the link, the
            // exception is only printed.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
