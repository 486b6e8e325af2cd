/* Stand-in for the ad library's filter that orders a request list by the remote ad map: with no ad map served
 * here, the list is kept as built. */
package app.adlist;

import java.util.ArrayList;

import app.request.RequestEntry;

class AdListFilter {
    static ArrayList<RequestEntry> filterBanner(String adMap, ArrayList<RequestEntry> list) {
        return list;
    }

    static ArrayList<RequestEntry> filterInterstitial(String adMap, ArrayList<RequestEntry> list) {
        return list;
    }

    static ArrayList<RequestEntry> filterOpenAd(String adMap, ArrayList<RequestEntry> list) {
        return list;
    }
}
