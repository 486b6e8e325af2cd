/*
 * Exposes drawable ids of the generated R class for the card backgrounds and the download dialog
 * background.
 */
package app.resources;

import all.video.downloader.allvideodownloader.R;

public final class DrawableRes {
    public static final int CARD_PRIMARY = R.drawable.card_primary;
    public static final int CARD_SECONDARY = R.drawable.card_secondary;
    public static final int CARD_TERTIARY = R.drawable.card_tertiary;
    public static final int CARD_PROMO = R.drawable.card_promo;
    public static final int CARD_NOTIFY = R.drawable.card_notify;
    public static final int CARD_RATE = R.drawable.card_rate;
    public static final int CARD_SHARE = R.drawable.card_share;
    public static final int CARD_FEEDBACK = R.drawable.card_feedback;
    /**
     * dialogBackground and DIALOG_BACKGROUND hold the same drawable id, so either name gives the
     * same background.
     */
    public static final int dialogBackground = R.drawable.download_dialog_background;
    public static final int DIALOG_BACKGROUND = R.drawable.download_dialog_background;
}
