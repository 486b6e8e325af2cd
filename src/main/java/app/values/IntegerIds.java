/*
 * Exposes the integer resource id R.integer.expiryTime as a constant.
 */
package app.values;

import all.video.downloader.allvideodownloader.R;

public final class IntegerIds {
    public static final int expiryTime = R.integer.expiryTime;
}
