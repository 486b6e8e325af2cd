/*
 * A single-method contract; the implementer receives all three values and decides how to open the
 * screen.
 */
package app.feedback;

import android.content.Context;

/**
 * Opens the feedback screen; source tells which screen asked, feedbackContent is text to start
 * with.
 */
public interface FeedbackSender {
    void openFeedback(Context context, int source, String feedbackContent);
}
