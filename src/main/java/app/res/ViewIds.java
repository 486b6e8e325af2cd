package app.res;

import all.video.downloader.allvideodownloader.R;

public final class ViewIds {
    public static final int contentRoot = R.id.contentRoot;
    public static final int appTitle = R.id.appTitle;
    public static final int menuAd = R.id.menuAd;
    public static final int menuExtra = R.id.menuExtra;
    public static final int menuMode = R.id.menuMode;
}
