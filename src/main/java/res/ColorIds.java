package res;

import all.video.downloader.allvideodownloader.R;

public final class ColorIds {
    public static final int downloadingTint = R.color.files_downloading_tint;
    public static final int error = R.color.files_error;
    public static final int iconTint = R.color.files_icon_tint;
    public static final int placeholder = R.color.files_placeholder;
    public static final int speedText = R.color.files_speed_text;
    public static final int statusText = R.color.files_status_text;
}
