/* Stand-in for the ad library's interstitial listener. */
package app.listener;

import android.content.Context;

import app.request.LabelWrapper;
import app.request.LoadedAd;

public abstract class InterstitialListener {
    public abstract void onLoaded(Context context, LoadedAd loadedAd);

    public abstract void onFailed(LabelWrapper message);

    public abstract void onDismissed(Context context);

    public abstract void onImpression(Context context, LoadedAd loadedAd);
}
