/* Stand-in for the ad configuration library: an ad network's request builder; with no network, it adds no entry. No ad SDK is linked here. */
package extra;

import adconfig.AdConfig;
import adinfo.DownloadStarter;
import adinfo.ProgressInfo;
import adinfo.PromoInfo;

import java.util.ArrayList;

import app.request.RequestEntry;

public class PromoAdLoader {
    public static void addNative(ArrayList<RequestEntry> list, ProgressInfo info, AdConfig config) {
    }

    public static void addBanner(ArrayList<RequestEntry> list, DownloadStarter info) {
    }

    public static void addInterstitial(ArrayList<RequestEntry> list, PromoInfo info) {
    }
}
