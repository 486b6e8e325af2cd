/*
 * Holds the generated id of the main menu resource as mainMenu, so callers reach it without
 * importing R.
 */
package app.res;

import all.video.downloader.allvideodownloader.R;

public final class AnimIds {
    public static final int mainMenu = R.menu.main_menu;
}
