/*
 * Native ad load listener for the Google Mobile Ads SDK. It keeps the Navigator, context and
 * activity given at construction in public final fields.
 */
package app.nativead;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

import adinfo.Navigator;

public final class NativeAdCallback implements NativeAd.OnNativeAdLoadedListener {
    public final Navigator adLoader;
    public final Context context;
    public final Activity activity;

    public NativeAdCallback(Navigator adLoader, Context context, Activity activity) {
        this.adLoader = adLoader;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public final void onNativeAdLoaded(NativeAd nativeAd) {
    }
}
