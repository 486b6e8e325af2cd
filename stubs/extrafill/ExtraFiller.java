/* Stand-in for the ad configuration library: an ad network's request builder; with no network, it adds no entry. No ad SDK is linked here. */
package extrafill;

import adconfig.AdConfig;

import java.util.ArrayList;

import app.request.RequestEntry;

public class ExtraFiller {
    public static void fill(ArrayList<RequestEntry> list, AdConfig config) {
    }
}
