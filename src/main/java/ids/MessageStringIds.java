/*
 * Exposes the string resource id R.string.default_locale_name as DEFAULT_LOCALE_NAME.
 */
package ids;

import all.video.downloader.allvideodownloader.R;

public final class MessageStringIds {
    public static final int DEFAULT_LOCALE_NAME = R.string.default_locale_name;
}
