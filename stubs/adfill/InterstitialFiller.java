/* Stand-in for the ad configuration library: an ad network's request builder; with no network, it adds no entry. No ad SDK is linked here. */
package adfill;

import adconfig.AdConfig;
import adsource.BannerInfo;
import adsource.FullInfoFactory;
import adsource.InterstitialInfoFactory;
import adsource.NativeInfoFactory;

import java.util.ArrayList;

import app.request.RequestEntry;

public class InterstitialFiller {
    public static void addNative(ArrayList<RequestEntry> list, FullInfoFactory info, AdConfig config) {
    }

    public static void addBanner(ArrayList<RequestEntry> list, NativeInfoFactory info, AdConfig config) {
    }

    public static void addInterstitial(ArrayList<RequestEntry> list, InterstitialInfoFactory info, AdConfig config) {
    }

    public static void addOpenAd(ArrayList<RequestEntry> list, BannerInfo info, AdConfig config) {
    }
}
