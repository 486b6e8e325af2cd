/*
 * Exposes view ids from the generated R class for the URL text, the download and cancel buttons,
 * and the name input with its enclosing layout.
 */
package app.resources;

import all.video.downloader.allvideodownloader.R;

public final class ViewIdRes {
    public static final int urlText = R.id.urlText;
    public static final int downloadButton = R.id.downloadButton;
    public static final int cancelButton = R.id.cancelButton;
    public static final int nameInputLayout = R.id.nameInputLayout;
    public static final int nameInput = R.id.nameInput;
}
