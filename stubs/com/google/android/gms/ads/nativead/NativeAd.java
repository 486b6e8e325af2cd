/* Stand-in for the AdMob SDK's native ad: no ad SDK is linked here, so none is ever loaded. */
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
