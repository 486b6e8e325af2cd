/* Stand-in for the ad configuration library: an ad network's request builder; with no network, it adds no entry. No ad SDK is linked here. */
package com.zjsoft.admob;

import android.content.Context;
import adconfig.AdConfig;
import adinfo.Navigator;

import java.util.ArrayList;

import app.request.RequestEntry;

public class AdMobLoader {
    public static void loadNative(Context context, ArrayList<RequestEntry> list, String adMap, AdConfig config, String tag) {
    }

    public static void loadBanner(Context context, ArrayList<RequestEntry> list, String adMap, AdConfig config, String tag) {
    }

    public static void loadInterstitial(Context context, ArrayList<RequestEntry> list, String adMap, Navigator navigator, AdConfig config, String tag) {
    }

    public static void loadOpenAd(Context context, ArrayList<RequestEntry> list, String adMap, AdConfig config, String tag) {
    }
}
