/*
 * Opens FeedbackActivity with the source code, a fixed package name and the address from
 * getFeedbackEmail as extras. From an Activity the screen starts for a result under
 * feedbackRequestCode.
 */
package app.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.feedback.FeedbackSender;

import video.downloader.videodownloader.activity.FeedbackActivity;

public class FeedbackIntentSender implements FeedbackSender {
    /**
     * Public and mutable. An onActivityResult handler must compare against this same value to pick
     * up the feedback result.
     */
    public static int feedbackRequestCode = 16537;

    public static String getFeedbackEmail() {
        return "support@mail.example";
    }

    @Override
    public void openFeedback(Context context, int source, String feedbackContent) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("source", source);
        intent.putExtra("package_name", "all.video.downloader.allvideodownloader");
        intent.putExtra("email", getFeedbackEmail());

        // Only an Activity can receive a result for feedbackRequestCode; other contexts start the
        // screen without one, in a new task.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, feedbackRequestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
