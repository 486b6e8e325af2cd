/*
 * Static constants that hold three of the app's string resource ids.
 */
package app.messages;

import all.video.downloader.allvideodownloader.R;

public final class MessageStringIds {
    public static final int actionOpen = R.string.download_action_open;
    public static final int actionPlay = R.string.download_action_play;
    public static final int downloadFinished = R.string.download_finished;
}
