/* Stand-in for the ad library's banner listener. */
package app.listener;

import android.content.Context;
import android.view.View;

import app.request.LabelWrapper;
import app.request.LoadedAd;

public abstract class BannerListener {
    public abstract void onLoaded(Context context, LoadedAd loadedAd);

    public abstract void onFailed(LabelWrapper message);

    public abstract void onClicked();

    public abstract void onViewLoaded(Context context, View view, LoadedAd loadedAd);
}
