package res;

import all.video.downloader.allvideodownloader.R;

public final class MenuIds {
    public static final int history = R.menu.history;
    public static final int history_menu_item = R.menu.history_menu_item;
}
