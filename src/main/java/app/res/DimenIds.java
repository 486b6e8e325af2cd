/*
 * Holds drawable ids of the generated R class for icons, backgrounds and the per-file-type icons.
 * Each value is fixed at build time.
 */
package app.res;

import all.video.downloader.allvideodownloader.R;

public final class DimenIds {
    public static final int iconHistory = R.drawable.icon_history;
    public static final int homeBackground = R.drawable.home_background;
    public static final int promoCardImage = R.drawable.promo_card_image;
    public static final int darkGuideBackground = R.drawable.dark_guide_background;
    public static final int iconClipboard = R.drawable.icon_clipboard;
    /**
     * SiteSuggestions sets this id as the type of each suggestion row it builds.
     */
    public static final int iconSuggestion = R.drawable.icon_suggestion;
    public static final int audioPlaceholder = R.drawable.files_audio_placeholder;
    /**
     * iconAudio, iconDefault, iconImage and iconVideo hold the same drawables as
     * IconIds.iconAudio, iconFile, iconImage and iconVideo. iconTypeSeven and iconTypeSix have no
     * counterpart there.
     */
    public static final int iconAudio = R.drawable.files_type_audio;
    public static final int iconDefault = R.drawable.files_type_file;
    public static final int iconImage = R.drawable.files_type_image;
    public static final int iconTypeSeven = R.drawable.files_type_seven;
    public static final int iconTypeSix = R.drawable.files_type_other;
    public static final int iconVideo = R.drawable.files_type_video;
    public static final int itemBackground = R.drawable.files_item_background;
    public static final int notificationIcon = R.drawable.download_permission_notify;
}
