/*
 * Exposes the drawable resource id R.drawable.files_feedback as feedbackIcon.
 */
package feedback;

import all.video.downloader.allvideodownloader.R;

public final class DrawableRes {
    public static final int feedbackIcon = R.drawable.files_feedback;
}
