/*
 * Holds the string resource ids for StoreRedirectDialog's message and its two buttons.
 */
package app.crypto;

import video.downloader.videodownloader.R;

public final class ResourceIds {
	public static int negativeButton = R.string.cancel;
	public static int positiveButton = R.string.exit;
	public static int title = R.string.new_update_available;

}
