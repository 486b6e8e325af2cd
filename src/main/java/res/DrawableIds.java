package res;

import all.video.downloader.allvideodownloader.R;

public final class DrawableIds {
    public static final int dotSelected = R.drawable.guide_dot_selected;
    public static final int dotNormal = R.drawable.guide_dot_normal;
    public static final int guideScreen1 = R.drawable.guide_screen1;
    public static final int guideScreen2 = R.drawable.guide_screen2;
    public static final int guideAction1 = R.drawable.guide_action1;
    public static final int guideAction2 = R.drawable.guide_action2;
    public static final int guideAction3 = R.drawable.guide_action3;
    public static final int emptyBackground = R.drawable.files_empty;
    public static final int menuDelete = R.drawable.files_delete;
    public static final int menuEdit = R.drawable.files_edit;
    public static final int menuSelectAll = R.drawable.files_select_all;
    public static final int navigationClose = R.drawable.files_close;
    public static final int adBackgroundNight = R.drawable.files_ad_background_night;
    public static final int iconDownloading = R.drawable.files_state_downloading;
    public static final int iconError = R.drawable.files_state_error;
    public static final int iconPaused = R.drawable.files_state_paused;
    public static final int iconWaiting = R.drawable.files_state_waiting;
    public static final int typeAudio = R.drawable.files_type_audio;
    public static final int typeFile = R.drawable.files_type_file;
    public static final int typeImage = R.drawable.files_type_image;
    public static final int typeMv = R.drawable.files_type_mv;
    public static final int typeOther = R.drawable.files_type_other;
    public static final int typeVideo = R.drawable.files_type_video;
}
