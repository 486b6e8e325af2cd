/* Stand-in for the ad configuration library: an ad network's request builder; with no network, it adds no entry. No ad SDK is linked here. */
package com.zjsoft.admob;

import adconfig.AdConfig;
import adinfo.AdInfoFactory;
import adinfo.AppOpenInfo;
import adinfo.DeviceInfo;
import adinfo.DownloadInfoFactory;
import adinfo.Navigator;

import java.util.ArrayList;

import app.request.RequestEntry;

public class AdMobFiller {
    public static void addNative(ArrayList<RequestEntry> list, DeviceInfo info, String tag, AdConfig config) {
    }

    public static void addBanner(ArrayList<RequestEntry> list, DownloadInfoFactory info, String tag, AdConfig config) {
    }

    public static void addInterstitial(ArrayList<RequestEntry> list, AdInfoFactory info, String tag, Navigator navigator, AdConfig config) {
    }

    public static void addOpenAd(ArrayList<RequestEntry> list, AppOpenInfo info, String tag, AdConfig config) {
    }
}
