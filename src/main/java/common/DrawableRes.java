/*
 * Exposes the drawable resource id R.drawable.files_feedback as ic_feedback.
 */
package common;

import all.video.downloader.allvideodownloader.R;

public final class DrawableRes {
    public static final int ic_feedback = R.drawable.files_feedback;
}
