/*
 * Exposes string resource ids for the help screen's title, secondary text and button, and for the
 * web-fallback and unsupported-site messages.
 */
package app.shared;

import all.video.downloader.allvideodownloader.R;

public final class MessageStringIds {
    public static final int helpSecondaryText = R.string.help_secondary;
    public static final int helpButtonText = R.string.help_button;
    public static final int helpTitle = R.string.help_title;
    public static final int webFallbackMessage = R.string.web_fallback_message;
    public static final int unsupportedSiteMessage = R.string.unsupported_site_message;
}
