package app.res;

import all.video.downloader.allvideodownloader.R;

public final class LayoutIds {
    public static final int splashLayout = R.layout.splash_layout;
    public static final int activityHost = R.layout.activity_host;
}
