package resource;

import all.video.downloader.allvideodownloader.R;

public final class MessageStringIds {
    public static final int promoTitle = R.string.promo_title;
}
