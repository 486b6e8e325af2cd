/* Stand-in for the ad configuration library: an ad network's request builder; with no network, it adds no entry. No ad SDK is linked here. */
package video;

import adconfig.AdConfig;
import adextra.ExtraInfo;
import adinfo.BottomAdInfo;
import adinfo.CopyrightAdInfo;
import adinfo.Navigator;
import adinfo.SplashAdInfo;

import java.util.ArrayList;

import app.request.RequestEntry;

public class VideoFiller {
    public static void addNative(ArrayList<RequestEntry> list, CopyrightAdInfo info, String tag, AdConfig config) {
    }

    public static void addBanner(ArrayList<RequestEntry> list, BottomAdInfo info, String tag, AdConfig config) {
    }

    public static void addInterstitial(ArrayList<RequestEntry> list, SplashAdInfo info, String tag, Navigator navigator, AdConfig config) {
    }

    public static void addOpenAd(ArrayList<RequestEntry> list, ExtraInfo info, String tag, AdConfig config) {
    }
}
