/* Stand-in for the ad configuration library: an ad network's request builder; with no network, it adds no entry. No ad SDK is linked here. */
package adfill;

import android.content.Context;
import adconfig.AdConfig;

import java.util.ArrayList;

import app.request.RequestEntry;

public class NativeAdFiller {
    public static void loadNative(Context context, ArrayList<RequestEntry> list, String adMap, String tag, AdConfig config) {
    }

    public static void loadBanner(Context context, ArrayList<RequestEntry> list, String adMap, String tag, AdConfig config) {
    }

    public static void loadInterstitial(Context context, ArrayList<RequestEntry> list, String adMap, String tag, AdConfig config) {
    }

    public static void loadOpenAd(Context context, ArrayList<RequestEntry> list, String adMap, String tag, AdConfig config) {
    }
}
