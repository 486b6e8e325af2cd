/*
 * Exposes the string resource id R.string.files_message_error as messageError.
 */
package messages;

import all.video.downloader.allvideodownloader.R;

public final class MessageStringIds {
    public static final int messageError = R.string.files_message_error;
}
