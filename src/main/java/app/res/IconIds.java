/*
 * Pairs each file-type icon with a Legacy twin, all taken from the generated R class.
 */
package app.res;

import all.video.downloader.allvideodownloader.R;

public final class IconIds {
    /**
     * Each Legacy constant holds the same drawable id as its plain partner, so picking either one
     * shows the same icon.
     */
    public static final int iconVideo = R.drawable.files_type_video;
    public static final int iconVideoLegacy = R.drawable.files_type_video;
    public static final int iconWeb = R.drawable.download_type_web;
    public static final int iconWebLegacy = R.drawable.download_type_web;
    public static final int iconAudio = R.drawable.files_type_audio;
    public static final int iconAudioLegacy = R.drawable.files_type_audio;
    public static final int iconImage = R.drawable.files_type_image;
    public static final int iconImageLegacy = R.drawable.files_type_image;
    public static final int iconPdf = R.drawable.download_type_pdf;
    public static final int iconPdfLegacy = R.drawable.download_type_pdf;
    public static final int iconFile = R.drawable.files_type_file;
    public static final int iconFileLegacy = R.drawable.files_type_file;
}
