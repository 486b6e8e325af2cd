/* Stand-in for the ad configuration library: an ad network's request builder; with no network, it adds no entry. No ad SDK is linked here. */
package adfill;

import adconfig.AdConfig;
import adsource.FullParams;
import adsource.InterstitialParams;
import adsource.NativeParams;

import java.util.ArrayList;

import app.request.RequestEntry;

public class NativeFiller {
    public static void addNative(ArrayList<RequestEntry> list, FullParams params, AdConfig config) {
    }

    public static void addBanner(ArrayList<RequestEntry> list, NativeParams params) {
    }

    public static void addInterstitial(ArrayList<RequestEntry> list, InterstitialParams params) {
    }
}
