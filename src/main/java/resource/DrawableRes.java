package resource;

import all.video.downloader.allvideodownloader.R;

public final class DrawableRes {
    public static final int promoIcon = R.drawable.promo_icon;
}
