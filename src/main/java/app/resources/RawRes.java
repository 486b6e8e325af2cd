/*
 * Exposes the ids of two raw resources, the blocked-host list and the allowed-host list.
 */
package app.resources;

import all.video.downloader.allvideodownloader.R;

public final class RawRes {
    public static final int BLOCKED_HOSTS = R.raw.blocked_hosts;
    public static final int ALLOWED_HOSTS = R.raw.allowed_hosts;
}
