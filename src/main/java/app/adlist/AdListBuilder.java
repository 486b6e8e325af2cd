package app.adlist;

import adinfo.AdInfoFactory;
import adinfo.AdSizeConfig;
import adinfo.AppOpenInfo;
import adinfo.BottomAdInfo;
import adinfo.CopyrightAdInfo;
import adinfo.DeviceInfo;
import adinfo.DownloadInfoFactory;
import adinfo.DownloadStarter;
import adinfo.Navigator;
import adinfo.ProgressInfo;
import adinfo.PromoInfo;
import adinfo.SplashAdInfo;
import adinfo.SplashOptions;

import extra.ExtraAdLoader;
import extra.PromoAdLoader;

import android.content.Context;
import android.text.TextUtils;

import com.zjsoft.admob.AdMobFiller;
import com.zjsoft.admob.AdMobLoader;

import adsource.BannerInfo;
import adsource.FullInfoFactory;
import adsource.FullParams;
import adsource.InterstitialInfoFactory;
import adsource.InterstitialParams;
import adsource.NativeInfoFactory;
import adsource.NativeParams;

import adfill.InterstitialAdFiller;
import adfill.InterstitialFiller;
import adfill.NativeAdFiller;
import adfill.NativeFiller;

import java.util.ArrayList;

import app.request.RequestEntry;

import adconfig.AdConfig;
import app.locale.CountryCodeHelper;
import app.locale.TrialChecker;
import extrafill.ExtraFiller;
import urlutil.UrlBuilder;
import adextra.ExtraInfo;
import video.VideoAdLoader;
import video.VideoFiller;
import app.config.RemoteConfig;

/**
 * Holds only static methods; each private builder starts from a new ArrayList, so one call never
 * sees entries from an earlier one.
 */
public class AdListBuilder {

    /**
     * Returns an empty string whatever the context. The result is the last argument of every
     * AdMobLoader call in the builders below, so changing it changes that argument for all
     * placements at once.
     */
    public static String getDefaultTag(Context ctx) {
        return "";
    }

    /**
     * 主界面广告
     */
    public static ArrayList<RequestEntry> buildMainAdList(Context context, int requestCount, String lastRequest, float density, boolean showProgress) {
        // Both locals are assigned in every switch branch, including default, so they are
        // definitely assigned before the return.
        ArrayList<RequestEntry> list;
        Navigator navigator;
        // The switch matches exact, case-sensitive strings. Any code not listed, such as "FR",
        // takes the default branch. A null result would make the String switch throw
        // NullPointerException, so the helper must return a non-null value.
        String countryCode = CountryCodeHelper.getCountryCode(context);
        switch (countryCode) {
            case "IN":
                // With showProgress true the placement is "B_N_MainNewUser02_YD"; with false it is
                // an empty string. Whichever is chosen comes back through getPlacement() as the
                // RemoteConfig key in buildFullAdListImpl.
                navigator = new Navigator(showProgress ? "B_N_MainNewUser02_YD" : "");
                list = buildFullAdListImpl(context, requestCount, lastRequest, navigator, new AdSizeConfig(density),
                        null, null, null, null, null, new DeviceInfo(context, ""), null, null,
                        new FullInfoFactory(context, "", ""), null, new FullParams("", ""),
                        null, new CopyrightAdInfo(context, showProgress ? "/NETWORK_CODE/D_2/10304_B_N_MainNewUser_YD" : ""), null);
                break;
            case "US":
                navigator = new Navigator(showProgress ? "B_N_MainNewUser02_MG" : "");
                // Unlike the IN branch, interstitial01 and native01 get a DeviceInfo as well as
                // video01. The seven Download-, Native- and Bottom-typed slots stay null, as in
                // every call to buildFullAdListImpl in this class.
                list = buildFullAdListImpl(context, requestCount, lastRequest, navigator, new AdSizeConfig(density),
                        new DeviceInfo(context, ""), new DeviceInfo(context, ""), null, null, null,
                        new DeviceInfo(context, ""), null, null, new FullInfoFactory(context, "", ""), null,
                        new FullParams("", ""), null, new CopyrightAdInfo(context, showProgress ? "/NETWORK_CODE/D_2/10304_B_N_MainNewUser_MG" : ""), null);
                break;
            case "BR":
            case "GB":
            case "DE":
            case "HK":
                navigator = new Navigator(showProgress ? "" : "");
                list = buildFullAdListImpl(context, requestCount, lastRequest, navigator, new AdSizeConfig(density),
                        new DeviceInfo(context, ""), new DeviceInfo(context, ""), null, null, null,
                        new DeviceInfo(context, ""), null, null, new FullInfoFactory(context, "", ""), null,
                        new FullParams("", ""), null, new CopyrightAdInfo(context, ""), null);
                break;
            case "CA":
            case "AE":
            case "AU":
            case "SA":
            case "KR":
            case "JP":
                // Passes the same arguments as the BR, GB, DE and HK group above. Because the two
                // groups are separate cases, editing one leaves the other unchanged.
                navigator = new Navigator(showProgress ? "" : "");
                list = buildFullAdListImpl(context, requestCount, lastRequest, navigator, new AdSizeConfig(density),
                        new DeviceInfo(context, ""), new DeviceInfo(context, ""), null, null, null,
                        new DeviceInfo(context, ""), null, null, new FullInfoFactory(context, "", ""), null,
                        new FullParams("", ""), null, new CopyrightAdInfo(context, ""), null);
                break;
            default:
                // Reached by every country not matched above. For example, showProgress false
                // gives "B_N_Main02" and true gives "B_N_MainNewUser02".
                navigator = new Navigator(showProgress ? "B_N_MainNewUser02" : "B_N_Main02");
                // Only the default branch passes a ProgressInfo, into the video02 slot, so it is
                // the one branch where PromoAdLoader.addNative receives a non-null source inside
                // buildFullAdListImpl.
                list = buildFullAdListImpl(context, requestCount, lastRequest, navigator, new AdSizeConfig(density),
                        new DeviceInfo(context, ""), new DeviceInfo(context, ""), null, null, null,
                        new DeviceInfo(context, ""), new ProgressInfo(context, ""),
                        null, new FullInfoFactory(context, "", ""), null, new FullParams("", ""),
                        null, new CopyrightAdInfo(context, showProgress ? "/NETWORK_CODE/D_2/10304_B_N_MainNewUser" : ""), null);
                break;
        }

        return list;
    }

    /**
     * 侧滑栏首次广告
     */
    public static ArrayList<RequestEntry> buildDrawerAdList(Context context, String lastRequest, boolean firstViewOfDay) {
        // firstViewOfDay picks between two separate country tables: first-view placements here and
        // regular drawer placements in the else part. Both end in buildBottomAdListImpl. They
        // differ in placement strings, BottomAdInfo paths, and in whether BR, GB, DE and HK share
        // a branch with CA, AE, AU, SA, KR and JP.
        if (firstViewOfDay) {
            Navigator navigator;
            // The code is looked up again on every call; nothing in this class caches it.
            String countryCode = CountryCodeHelper.getCountryCode(context);
            ArrayList<RequestEntry> list;

            switch (countryCode) {
                case "IN":
                    navigator = new Navigator("B_DrawerFirstView01_YD");
                    // For IN, main01 and main02 are null and only main03 gets a
                    // DownloadInfoFactory. inApp is null here and in every branch except default.
                    list = buildBottomAdListImpl(context, lastRequest, navigator,
                            null, null, new DownloadInfoFactory(context, ""), null,
                            new NativeInfoFactory(context, "", ""), new NativeParams("", ""),
                            new BottomAdInfo(context, "/NETWORK_CODE/D_2/10301_B_DrawerFirstView_YD"));
                    break;
                case "US":
                    navigator = new Navigator("B_DrawerFirstView01_MG");
                    // US fills all three DownloadInfoFactory slots. Its placement and BottomAdInfo
                    // path both end in "_MG".
                    list = buildBottomAdListImpl(context, lastRequest, navigator,
                            new DownloadInfoFactory(context, ""), new DownloadInfoFactory(context, ""),
                            new DownloadInfoFactory(context, ""), null, new NativeInfoFactory(context, "", ""),
                            new NativeParams("", ""), new BottomAdInfo(context, "/NETWORK_CODE/D_2/10301_B_DrawerFirstView_MG"));
                    break;
                case "BR":
                case "GB":
                case "DE":
                case "HK":
                    // BR, GB, DE and HK share one placement and path in this table, while the CA
                    // group below gets empty strings for both.
                    navigator = new Navigator("B_DrawerFirstView01_BxDgYgXg");
                    list = buildBottomAdListImpl(context, lastRequest, navigator,
                            new DownloadInfoFactory(context, ""), new DownloadInfoFactory(context, ""),
                            new DownloadInfoFactory(context, ""), null, new NativeInfoFactory(context, "", ""),
                            new NativeParams("", ""), new BottomAdInfo(context, "/NETWORK_CODE/D_2/10301_B_DrawerFirstView_BxDgYgXg"));
                    break;
                case "CA":
                case "AE":
                case "AU":
                case "SA":
                case "KR":
                case "JP":
                    // Empty placement and empty BottomAdInfo path, with the same source types as
                    // the US branch.
                    navigator = new Navigator("");
                    list = buildBottomAdListImpl(context, lastRequest, navigator,
                            new DownloadInfoFactory(context, ""), new DownloadInfoFactory(context, ""),
                            new DownloadInfoFactory(context, ""), null, new NativeInfoFactory(context, "", ""),
                            new NativeParams("", ""), new BottomAdInfo(context, ""));
                    break;
                default:
                    navigator = new Navigator("B_DrawerFirstView01");
                    // Only the default branch passes a DownloadStarter as inApp.
                    // buildBottomAdListImpl hands it to PromoAdLoader.addBanner, the last filler
                    // call.
                    list = buildBottomAdListImpl(context, lastRequest, navigator,
                            new DownloadInfoFactory(context, ""),
                            new DownloadInfoFactory(context, ""),
                            new DownloadInfoFactory(context, ""),
                            new DownloadStarter(context, ""),
                            new NativeInfoFactory(context, "", ""),
                            new NativeParams("", ""),
                            new BottomAdInfo(context, "/NETWORK_CODE/D_2/10301_B_DrawerFirstView"));
                    break;
            }
            return list;
        } else {
            // 侧滑栏广告
            Navigator navigator;
            String countryCode = CountryCodeHelper.getCountryCode(context);
            ArrayList<RequestEntry> list;

            switch (countryCode) {
                case "IN":
                    navigator = new Navigator("B_Drawer01_YD");
                    // Same null layout as the IN first-view branch: main01 and main02 null, main03
                    // set, only the strings differ.
                    list = buildBottomAdListImpl(context, lastRequest, navigator, null, null,
                            new DownloadInfoFactory(context, ""), null,
                            new NativeInfoFactory(context, "", ""), new NativeParams("", ""),
                            new BottomAdInfo(context, "/NETWORK_CODE/D_2/10301_B_Drawer_YD"));
                    break;
                case "US":
                    navigator = new Navigator("B_Drawer01_MG");
                    list = buildBottomAdListImpl(context, lastRequest, navigator,
                            new DownloadInfoFactory(context, ""), new DownloadInfoFactory(context, ""),
                            new DownloadInfoFactory(context, ""), null, new NativeInfoFactory(context, "", ""),
                            new NativeParams("", ""), new BottomAdInfo(context, "/NETWORK_CODE/D_2/10301_B_Drawer_MG"));
                    break;
                // Unlike the first-view table, BR, GB, DE and HK fall through to share the empty
                // placement and empty path with CA, AE, AU, SA, KR and JP.
                case "BR":
                case "GB":
                case "DE":
                case "HK":
                case "CA":
                case "AE":
                case "AU":
                case "SA":
                case "KR":
                case "JP":
                    navigator = new Navigator("");
                    list = buildBottomAdListImpl(context, lastRequest, navigator,
                            new DownloadInfoFactory(context, ""), new DownloadInfoFactory(context, ""),
                            new DownloadInfoFactory(context, ""), null, new NativeInfoFactory(context, "", ""),
                            new NativeParams("", ""), new BottomAdInfo(context, ""));
                    break;
                default:
                    navigator = new Navigator("B_Drawer01");
                    // Default placement "B_Drawer01" with all four download-side sources set,
                    // matching the default first-view layout apart from the strings.
                    list = buildBottomAdListImpl(context, lastRequest, navigator,
                            new DownloadInfoFactory(context, ""),
                            new DownloadInfoFactory(context, ""),
                            new DownloadInfoFactory(context, ""),
                            new DownloadStarter(context, ""),
                            new NativeInfoFactory(context, "", ""),
                            new NativeParams("", ""),
                            new BottomAdInfo(context, "/NETWORK_CODE/D_2/10301_B_Drawer"));
                    break;
            }

            return list;
        }
    }

    /**
     * 底栏广告
     */
    public static ArrayList<RequestEntry> buildBottomAdList(Context context, String lastRequest) {
        Navigator navigator;
        ArrayList<RequestEntry> list;
        // Unlike the full-list methods, this method takes no requestCount or density, because
        // buildBottomAdListImpl sets nothing on its AdConfig.
        String countryCode = CountryCodeHelper.getCountryCode(context);

        switch (countryCode) {
            case "IN":
                navigator = new Navigator("B_Bottom_YD");
                // Unlike both drawer tables, IN here fills all three DownloadInfoFactory slots
                // rather than passing null for main01 and main02.
                list = buildBottomAdListImpl(context, lastRequest, navigator,
                        new DownloadInfoFactory(context, ""), new DownloadInfoFactory(context, ""),
                        new DownloadInfoFactory(context, ""), null, new NativeInfoFactory(context, "", ""),
                        new NativeParams("", ""), new BottomAdInfo(context, "/NETWORK_CODE/D_2/10301_B_Bottom_YD"));
                break;
            case "US":
                navigator = new Navigator("B_Bottom_MG");
                list = buildBottomAdListImpl(context, lastRequest, navigator,
                        new DownloadInfoFactory(context, ""), new DownloadInfoFactory(context, ""),
                        new DownloadInfoFactory(context, ""), null, new NativeInfoFactory(context, "", ""),
                        new NativeParams("", ""), new BottomAdInfo(context, "/NETWORK_CODE/D_2/10301_B_Bottom_MG"));
                break;
            case "BR":
            case "GB":
            case "DE":
            case "HK":
            case "CA":
            case "AE":
            case "AU":
            case "SA":
            case "KR":
            case "JP":
                // Ten country codes share this branch, with an empty placement and an empty
                // BottomAdInfo path.
                navigator = new Navigator("");
                list = buildBottomAdListImpl(context, lastRequest, navigator,
                        new DownloadInfoFactory(context, ""), new DownloadInfoFactory(context, ""),
                        new DownloadInfoFactory(context, ""), null, new NativeInfoFactory(context, "", ""),
                        new NativeParams("", ""), new BottomAdInfo(context, ""));
                break;
            default:
                navigator = new Navigator("B_Bottom01");
                // Default uses placement "B_Bottom01" and is again the only branch that passes a
                // DownloadStarter.
                list = buildBottomAdListImpl(context, lastRequest, navigator,
                        new DownloadInfoFactory(context, ""),
                        new DownloadInfoFactory(context, ""),
                        new DownloadInfoFactory(context, ""),
                        new DownloadStarter(context, ""),
                        new NativeInfoFactory(context, "", ""),
                        new NativeParams("", ""),
                        new BottomAdInfo(context, "/NETWORK_CODE/D_2/10301_B_Bottom"));
                break;
        }

        return list;
    }

    /**
     * 带进度广告
     */
    public static ArrayList<RequestEntry> buildProgressAdList(Context context, int requestCount, String lastRequest, float density, boolean showProgress) {
        Navigator navigator;
        ArrayList<RequestEntry> list;
        String countryCode = CountryCodeHelper.getCountryCode(context);

        switch (countryCode) {
            case "IN":
                // Unlike buildMainAdList, both showProgress arms give a non-empty placement here:
                // true gives "B_N_ProgressNewUser03_YD" and false gives "B_N_Progress03_YD".
                navigator = new Navigator(showProgress ? "B_N_ProgressNewUser03_YD" : "B_N_Progress03_YD");
                // The path is built by concatenation. With showProgress false it becomes
                // "/NETWORK_CODE/D_2/10304_B_N_Progress_YD"; with true it becomes
                // "/NETWORK_CODE/D_2/10304_B_N_ProgressNewUser_YD". IN again leaves interstitial01
                // and native01 null.
                list = buildFullAdListImpl(context, requestCount, lastRequest, navigator, new AdSizeConfig(density), null, null, null, null, null,
                        new DeviceInfo(context, ""), null, null, new FullInfoFactory(context, "", ""), null,
                        new FullParams("", ""), null, new CopyrightAdInfo(context, "/NETWORK_CODE/D_2/10304_B_N_" + (showProgress ? "ProgressNewUser_YD" : "Progress_YD")), null);
                break;
            case "US":
                navigator = new Navigator(showProgress ? "B_N_ProgressNewUser03_MG" : "B_N_Progress03_MG");
                list = buildFullAdListImpl(context, requestCount, lastRequest, navigator, new AdSizeConfig(density),
                        new DeviceInfo(context, ""), new DeviceInfo(context, ""), null, null, null,
                        new DeviceInfo(context, ""), null, null, new FullInfoFactory(context, "", ""), null,
                        new FullParams("", ""), null, new CopyrightAdInfo(context, "/NETWORK_CODE/D_2/10304_B_N_" + (showProgress ? "ProgressNewUser_MG" : "Progress_MG")), null);
                break;
            case "BR":
            case "GB":
            case "DE":
            case "HK":
                navigator = new Navigator(showProgress ? "B_N_ProgressNewUser03_BxDgYgXg" : "");
                list = buildFullAdListImpl(context, requestCount, lastRequest, navigator, new AdSizeConfig(density),
                        new DeviceInfo(context, ""), new DeviceInfo(context, ""), null, null, null,
                        new DeviceInfo(context, ""), null, null, new FullInfoFactory(context, "", ""), null,
                        new FullParams("", ""), null, new CopyrightAdInfo(context, ""), null);
                break;
            case "CA":
            case "AE":
            case "AU":
            case "SA":
            case "KR":
            case "JP":
                // The CA group gets an empty placement for both arms and an empty path, so its
                // config lookup does not depend on showProgress.
                navigator = new Navigator(showProgress ? "" : "");
                list = buildFullAdListImpl(context, requestCount, lastRequest, navigator, new AdSizeConfig(density),
                        new DeviceInfo(context, ""), new DeviceInfo(context, ""), null, null, null,
                        new DeviceInfo(context, ""), null, null, new FullInfoFactory(context, "", ""), null,
                        new FullParams("", ""), null, new CopyrightAdInfo(context, ""), null);
                break;
            default:
                navigator = new Navigator(showProgress ? "B_N_ProgressNewUser03" : "B_N_Progress03");
                // Default follows the IN pattern without a country suffix. For example,
                // showProgress false gives placement "B_N_Progress03" and path
                // "/NETWORK_CODE/D_2/10304_B_N_Progress". It also adds ProgressInfo as video02.
                list = buildFullAdListImpl(context, requestCount, lastRequest, navigator, new AdSizeConfig(density),
                        new DeviceInfo(context, ""), new DeviceInfo(context, ""), null, null, null,
                        new DeviceInfo(context, ""), new ProgressInfo(context, ""), null,
                        new FullInfoFactory(context, "", ""), null, new FullParams("", ""), null,
                        new CopyrightAdInfo(context, "/NETWORK_CODE/D_2/10304_B_N_" + (showProgress ? "ProgressNewUser" : "Progress")), null);
                break;
        }

        return list;
    }

    /**
     * 询价广告
     */
    public static ArrayList<RequestEntry> buildInquiryAdList(Context context, int requestCount, String lastRequest, float density) {
        Navigator navigator;
        ArrayList<RequestEntry> list;
        String countryCode = CountryCodeHelper.getCountryCode(context);

        switch (countryCode) {
            case "IN":
                navigator = new Navigator("B_N_Inquiry01_YD");
                list = buildFullAdListImpl(context, requestCount, lastRequest, navigator, new AdSizeConfig(density),
                        new DeviceInfo(context, ""), new DeviceInfo(context, ""), null, null, null,
                        new DeviceInfo(context, ""), null, null, new FullInfoFactory(context, "", ""), null,
                        new FullParams("", ""), null, new CopyrightAdInfo(context, ""), null);
                break;
            case "US":
                navigator = new Navigator("B_N_Inquiry01_MG");
                list = buildFullAdListImpl(context, requestCount, lastRequest, navigator, new AdSizeConfig(density),
                        new DeviceInfo(context, ""), new DeviceInfo(context, ""), null, null, null,
                        new DeviceInfo(context, ""), null, null, new FullInfoFactory(context, "", ""), null,
                        new FullParams("", ""), null, new CopyrightAdInfo(context, ""), null);
                break;
            case "BR":
            case "GB":
            case "DE":
            case "HK":
                navigator = new Navigator("");
                // The BR group and the CA group below pass identical arguments, including the
                // empty placement.
                list = buildFullAdListImpl(context, requestCount, lastRequest, navigator, new AdSizeConfig(density),
                        new DeviceInfo(context, ""), new DeviceInfo(context, ""), null, null, null,
                        new DeviceInfo(context, ""), null, null, new FullInfoFactory(context, "", ""), null,
                        new FullParams("", ""), null, new CopyrightAdInfo(context, ""), null);
                break;
            case "CA":
            case "AE":
            case "AU":
            case "SA":
            case "KR":
            case "JP":
                navigator = new Navigator("");
                list = buildFullAdListImpl(context, requestCount, lastRequest, navigator, new AdSizeConfig(density),
                        new DeviceInfo(context, ""), new DeviceInfo(context, ""), null, null, null,
                        new DeviceInfo(context, ""), null, null, new FullInfoFactory(context, "", ""), null,
                        new FullParams("", ""), null, new CopyrightAdInfo(context, ""), null);
                break;
            default:
                navigator = new Navigator("B_N_Inquiry01");
                list = buildFullAdListImpl(context, requestCount, lastRequest, navigator, new AdSizeConfig(density),
                        new DeviceInfo(context, ""), new DeviceInfo(context, ""), null, null, null,
                        new DeviceInfo(context, ""), new ProgressInfo(context, ""), null,
                        new FullInfoFactory(context, "", ""), null, new FullParams("", ""), null,
                        new CopyrightAdInfo(context, "/NETWORK_CODE/D_2/10304_B_N_Inquiry"), null);
                break;
        }

        return list;
    }

    /**
     * 版权信息广告
     */
    public static ArrayList<RequestEntry> buildCopyrightAdList(Context context, int requestCount, String lastRequest, float density) {
        Navigator navigator;
        ArrayList<RequestEntry> list;
        String countryCode = CountryCodeHelper.getCountryCode(context);

        switch (countryCode) {
            case "IN":
                navigator = new Navigator("B_N_CopyRight01_YD");
                list = buildFullAdListImpl(context, requestCount, lastRequest, navigator, new AdSizeConfig(density),
                        new DeviceInfo(context, ""), new DeviceInfo(context, ""), null, null, null,
                        new DeviceInfo(context, ""), null, null, new FullInfoFactory(context, "", ""), null,
                        new FullParams("", ""), null, new CopyrightAdInfo(context, "/NETWORK_CODE/D_2/10304_B_N_CopyRight_YD"), null);
                break;
            case "US":
                navigator = new Navigator("B_N_CopyRight_MG");
                // The placement is passed exactly as written to RemoteConfig.getBannerConfig
                // through getPlacement(), so any change to its spelling changes which config
                // string is read.
                list = buildFullAdListImpl(context, requestCount, lastRequest, navigator, new AdSizeConfig(density),
                        new DeviceInfo(context, ""), new DeviceInfo(context, ""), null, null, null,
                        new DeviceInfo(context, ""), null, null, new FullInfoFactory(context, "", ""), null,
                        new FullParams("", ""), null, new CopyrightAdInfo(context, "/NETWORK_CODE/D_2/10304_B_N_CopyRight_MG"), null);
                break;
            case "BR":
            case "GB":
            case "DE":
            case "HK":
                navigator = new Navigator("");
                // Empty placement and path, identical to the CA group that follows.
                list = buildFullAdListImpl(context, requestCount, lastRequest, navigator, new AdSizeConfig(density),
                        new DeviceInfo(context, ""), new DeviceInfo(context, ""), null, null, null,
                        new DeviceInfo(context, ""), null, null, new FullInfoFactory(context, "", ""), null,
                        new FullParams("", ""), null, new CopyrightAdInfo(context, ""), null);
                break;
            case "CA":
            case "AE":
            case "AU":
            case "SA":
            case "KR":
            case "JP":
                navigator = new Navigator("");
                list = buildFullAdListImpl(context, requestCount, lastRequest, navigator, new AdSizeConfig(density),
                        new DeviceInfo(context, ""), new DeviceInfo(context, ""), null, null, null,
                        new DeviceInfo(context, ""), null, null, new FullInfoFactory(context, "", ""), null,
                        new FullParams("", ""), null, new CopyrightAdInfo(context, ""), null);
                break;
            default:
                navigator = new Navigator("B_N_CopyRight01");
                // Default adds ProgressInfo and uses placement "B_N_CopyRight01" with its own
                // path.
                list = buildFullAdListImpl(context, requestCount, lastRequest, navigator, new AdSizeConfig(density),
                        new DeviceInfo(context, ""), new DeviceInfo(context, ""), null, null, null,
                        new DeviceInfo(context, ""), new ProgressInfo(context, ""), null,
                        new FullInfoFactory(context, "", ""), null, new FullParams("", ""), null,
                        new CopyrightAdInfo(context, "/NETWORK_CODE/D_2/10304_B_N_CopyRight"), null);
                break;
        }

        return list;
    }

    /**
     * Splash 广告
     */
    public static ArrayList<RequestEntry> buildSplashAdList(Context context, String lastRequest, boolean firstOpen) {
        // firstOpen is wrapped in SplashOptions, which buildDownloadAdListImpl stores on its
        // AdConfig; buildDownloadAdList passes false instead.
        Navigator navigator;
        ArrayList<RequestEntry> list;
        String countryCode = CountryCodeHelper.getCountryCode(context);

        switch (countryCode) {
            case "IN":
                navigator = new Navigator("I_Splash02_YD");
                // Arguments map to splashA01, splashB01, splashC02, promo02, interstitial01,
                // interstitial02 and video01 in that order. promo02 is null here, as in every
                // non-default branch.
                list = buildDownloadAdListImpl(context, lastRequest, navigator, new SplashOptions(firstOpen), new AdInfoFactory(context, ""),
                        new AdInfoFactory(context, ""), new AdInfoFactory(context, ""), null,
                        new InterstitialInfoFactory(context, "", ""), new InterstitialParams("", ""),
                        new SplashAdInfo(context, "/NETWORK_CODE/D_2/10302_I_Splash_YD"));
                break;
            case "US":
                navigator = new Navigator("I_Splash_MG");
                // US uses placement "I_Splash_MG" and the matching SplashAdInfo path. The three
                // AdInfoFactory sources are the same as for IN.
                list = buildDownloadAdListImpl(context, lastRequest, navigator, new SplashOptions(firstOpen), new AdInfoFactory(context, ""),
                        new AdInfoFactory(context, ""), new AdInfoFactory(context, ""), null,
                        new InterstitialInfoFactory(context, "", ""), new InterstitialParams("", ""),
                        new SplashAdInfo(context, "/NETWORK_CODE/D_2/10302_I_Splash_MG"));
                break;
            case "BR":
            case "GB":
            case "DE":
            case "HK":
                navigator = new Navigator("");
                // The BR group and the CA group below pass identical arguments, with an empty
                // placement and an empty SplashAdInfo path.
                list = buildDownloadAdListImpl(context, lastRequest, navigator, new SplashOptions(firstOpen), new AdInfoFactory(context, ""),
                        new AdInfoFactory(context, ""), new AdInfoFactory(context, ""), null,
                        new InterstitialInfoFactory(context, "", ""), new InterstitialParams("", ""),
                        new SplashAdInfo(context, ""));
                break;
            case "CA":
            case "AE":
            case "AU":
            case "SA":
            case "KR":
            case "JP":
                navigator = new Navigator("");
                list = buildDownloadAdListImpl(context, lastRequest, navigator, new SplashOptions(firstOpen), new AdInfoFactory(context, ""),
                        new AdInfoFactory(context, ""), new AdInfoFactory(context, ""), null,
                        new InterstitialInfoFactory(context, "", ""), new InterstitialParams("", ""),
                        new SplashAdInfo(context, ""));
                break;
            default:
                navigator = new Navigator("I_Splash02");
                // Only the default branch passes a PromoInfo. buildDownloadAdListImpl gives it to
                // PromoAdLoader.addInterstitial as the last filler call.
                list = buildDownloadAdListImpl(context, lastRequest, navigator, new SplashOptions(firstOpen), new AdInfoFactory(context, ""),
                        new AdInfoFactory(context, ""), new AdInfoFactory(context, ""), new PromoInfo(context, ""),
                        new InterstitialInfoFactory(context, "", ""), new InterstitialParams("", ""),
                        new SplashAdInfo(context, "/NETWORK_CODE/D_2/10302_I_Splash"));
                break;
        }

        return list;
    }

    /**
     * 下载广告
     */
    public static ArrayList<RequestEntry> buildDownloadAdList(Context context, String lastRequest) {
        Navigator navigator;
        ArrayList<RequestEntry> list;
        String countryCode = CountryCodeHelper.getCountryCode(context);

        switch (countryCode) {
            case "IN":
                navigator = new Navigator("I_Download02_YD");
                // SplashOptions is built with false in every branch of this method, so the
                // download list never carries the flag that buildSplashAdList can set from
                // firstOpen.
                list = buildDownloadAdListImpl(context, lastRequest, navigator, new SplashOptions(false), new AdInfoFactory(context, ""),
                        new AdInfoFactory(context, ""), new AdInfoFactory(context, ""), null,
                        new InterstitialInfoFactory(context, "", ""), new InterstitialParams("", ""),
                        new SplashAdInfo(context, "/NETWORK_CODE/D_2/10302_I_Download_YD"));
                break;
            case "US":
                navigator = new Navigator("I_Download_MG");
                list = buildDownloadAdListImpl(context, lastRequest, navigator, new SplashOptions(false), new AdInfoFactory(context, ""),
                        new AdInfoFactory(context, ""), new AdInfoFactory(context, ""), null,
                        new InterstitialInfoFactory(context, "", ""), new InterstitialParams("", ""),
                        new SplashAdInfo(context, "/NETWORK_CODE/D_2/10302_I_Download_MG"));
                break;
            case "BR":
            case "GB":
            case "DE":
            case "HK":
            case "CA":
            case "AE":
            case "AU":
            case "SA":
            case "KR":
            case "JP":
                navigator = new Navigator("");
                // Ten codes share one branch here, whereas buildSplashAdList splits the same codes
                // into two identical groups.
                list = buildDownloadAdListImpl(context, lastRequest, navigator, new SplashOptions(false), new AdInfoFactory(context, ""),
                        new AdInfoFactory(context, ""), new AdInfoFactory(context, ""), null,
                        new InterstitialInfoFactory(context, "", ""), new InterstitialParams("", ""),
                        new SplashAdInfo(context, ""));
                break;
            default:
                navigator = new Navigator("I_Download02");
                // Default uses placement "I_Download02" and is the only branch here with a
                // PromoInfo.
                list = buildDownloadAdListImpl(context, lastRequest, navigator, new SplashOptions(false), new AdInfoFactory(context, ""),
                        new AdInfoFactory(context, ""), new AdInfoFactory(context, ""), new PromoInfo(context, ""),
                        new InterstitialInfoFactory(context, "", ""), new InterstitialParams("", ""),
                        new SplashAdInfo(context, "/NETWORK_CODE/D_2/10302_I_Download"));
                break;
        }

        return list;
    }

    public static ArrayList<RequestEntry> buildSplash04AdList(Context context, String lastRequest) {
        // There is no country switch, so every call gets placement "O_Splash04" and the same
        // ExtraInfo path.
        Navigator navigator = new Navigator("O_Splash04");
        // Positional order maps to interstitial01, native01 and video01 (the three AppOpenInfo),
        // then banner01 and adChoiceA in buildSimpleAdListImpl.
        return buildSimpleAdListImpl(context, lastRequest, navigator,
                new AppOpenInfo(context, ""), new AppOpenInfo(context, ""),
                new AppOpenInfo(context, ""), new BannerInfo(context, "", ""),
                new ExtraInfo(context, "/NETWORK_CODE/D_2/10307_O_Splash04"));
    }

    public static ArrayList<RequestEntry> buildBackAdList(Context context, String lastRequest) {
        Navigator navigator;
        ArrayList<RequestEntry> list;
        String countryCode = CountryCodeHelper.getCountryCode(context);

        switch (countryCode) {
            case "IN":
                navigator = new Navigator("O_BackApp03_YD");
                // IN and US differ from default only in the placement and the ExtraInfo path
                // suffix; the source types are the same in every branch.
                list = buildSimpleAdListImpl(context, lastRequest, navigator,
                        new AppOpenInfo(context, ""), new AppOpenInfo(context, ""),
                        new AppOpenInfo(context, ""), new BannerInfo(context, "", ""),
                        new ExtraInfo(context, "/NETWORK_CODE/D_2/10307_O_BackApp_YD"));
                break;
            case "US":
                navigator = new Navigator("O_BackApp03_MG");
                list = buildSimpleAdListImpl(context, lastRequest, navigator,
                        new AppOpenInfo(context, ""), new AppOpenInfo(context, ""),
                        new AppOpenInfo(context, ""), new BannerInfo(context, "", ""),
                        new ExtraInfo(context, "/NETWORK_CODE/D_2/10307_O_BackApp_MG"));
                break;
            case "BR":
            case "GB":
            case "DE":
            case "HK":
                navigator = new Navigator("");
                // The BR group and the CA group below are identical, with an empty placement and
                // an empty ExtraInfo path.
                list = buildSimpleAdListImpl(context, lastRequest, navigator,
                        new AppOpenInfo(context, ""), new AppOpenInfo(context, ""),
                        new AppOpenInfo(context, ""), new BannerInfo(context, "", ""),
                        new ExtraInfo(context, ""));
                break;
            case "CA":
            case "AE":
            case "AU":
            case "SA":
            case "KR":
            case "JP":
                navigator = new Navigator("");
                list = buildSimpleAdListImpl(context, lastRequest, navigator,
                        new AppOpenInfo(context, ""), new AppOpenInfo(context, ""),
                        new AppOpenInfo(context, ""), new BannerInfo(context, "", ""),
                        new ExtraInfo(context, ""));
                break;
            default:
                navigator = new Navigator("O_BackApp03");
                // Default placement "O_BackApp03" with the path ending in "O_BackApp".
                list = buildSimpleAdListImpl(context, lastRequest, navigator,
                        new AppOpenInfo(context, ""), new AppOpenInfo(context, ""),
                        new AppOpenInfo(context, ""), new BannerInfo(context, "", ""),
                        new ExtraInfo(context, "/NETWORK_CODE/D_2/10307_O_BackApp"));
                break;
        }

        return list;
    }

    private static ArrayList<RequestEntry> buildFullAdListImpl(Context ctx, int maxRequestCount, String lastRequest, Navigator navigator, AdSizeConfig sizeConfig,
                                                               DeviceInfo interstitial01, DeviceInfo native01, DownloadInfoFactory interstitial01d,
                                                               DownloadInfoFactory native01d, DownloadInfoFactory video01d, DeviceInfo video01,
                                                               ProgressInfo video02, DownloadStarter video02d, FullInfoFactory inAppInterstitial03,
                                                               NativeInfoFactory interstitial03d, FullParams inAppNative03, NativeParams native03d,
                                                               CopyrightAdInfo video03, BottomAdInfo video03d) {
        // One AdConfig is made per call, carrying the request count and size settings, and is
        // passed to most filler and loader calls. Calls that take no config argument, such as
        // NativeFiller.addBanner and PromoAdLoader.addBanner, do not get those settings.
        AdConfig config = new AdConfig();
        config.setRequestCount(maxRequestCount);
        config.setSizeConfig(sizeConfig);

        ArrayList<RequestEntry> list = new ArrayList<>();
        // Sources go through the fillers in a fixed order: AdMob pairs for interstitial01 and
        // native01, then the InterstitialFiller, NativeFiller and VideoFiller pairs, then AdMob
        // for video01, with PromoAdLoader last. Moving a call changes its place in that sequence
        // on the shared list.
        AdMobFiller.addNative(list, interstitial01, "", config);
        AdMobFiller.addBanner(list, interstitial01d, "", config);
        AdMobFiller.addNative(list, native01, "", config);
        AdMobFiller.addBanner(list, native01d, "", config);
        InterstitialFiller.addNative(list, inAppInterstitial03, config);
        InterstitialFiller.addBanner(list, interstitial03d, config);
        NativeFiller.addNative(list, inAppNative03, config);
        NativeFiller.addBanner(list, native03d);
        VideoFiller.addNative(list, video03, "", config);
        VideoFiller.addBanner(list, video03d, "", config);
        AdMobFiller.addNative(list, video01, "", config);
        AdMobFiller.addBanner(list, video01d, "", config);
        PromoAdLoader.addNative(list, video02, config);
        PromoAdLoader.addBanner(list, video02d);

        // The placement held by navigator selects the banner config string. It is fetched once and
        // passed to each loader call below and to the final filter.
        String adMapString = RemoteConfig.getBannerConfig(ctx, navigator.getPlacement());
        // Loaders run only after every filler has been called on the list. Each loader is called
        // as a native then banner pair, in the order shown.
        ExtraAdLoader.loadNative(ctx, list, adMapString, config);
        ExtraAdLoader.loadBanner(ctx, list, adMapString);
        // getDefaultTag(ctx) is evaluated once per call and gives the same empty string to both
        // AdMobLoader calls.
        AdMobLoader.loadNative(ctx, list, adMapString, config, getDefaultTag(ctx));
        AdMobLoader.loadBanner(ctx, list, adMapString, config, getDefaultTag(ctx));
        VideoAdLoader.loadNative(ctx, list, adMapString, config);
        VideoAdLoader.loadBanner(ctx, list, adMapString, config);
        NativeAdFiller.loadNative(ctx, list, adMapString, "", config);
        NativeAdFiller.loadBanner(ctx, list, adMapString, "", config);
        InterstitialAdFiller.loadNative(ctx, list, adMapString, "", config);
        InterstitialAdFiller.loadBanner(ctx, list, adMapString, "");
        // ExtraFiller.fill runs after every filler and loader, with only the list and config.
        ExtraFiller.fill(list, config);

        // TextUtils.isEmpty is true for both null and a zero-length string, so either takes this
        // branch.
        if (TextUtils.isEmpty(lastRequest)) {
            // The trial check applies only when lastRequest is empty. With a previous request, the
            // list is kept whatever TrialChecker reports.
            if (TrialChecker.isActive(ctx)) {
                // Clearing empties the list in place before filtering, so the filter then runs on
                // an empty list.
                list.clear();
            }
            return AdListFilter.filterBanner(adMapString, list);
        } else {
            // With a previous request, UrlBuilder.build combines lastRequest with the config
            // string, and that result, not the raw config, is what the filter uses.
            return AdListFilter.filterBanner(UrlBuilder.build(lastRequest, adMapString), list);
        }
    }

    /**
     * Banner-only variant. No request count or size is set on AdConfig. Call order differs from
     * parameter order: main03 is added after bottom01, and inApp comes last.
     */
    private static ArrayList<RequestEntry> buildBottomAdListImpl(Context ctx, String lastRequest, Navigator navigator,
                                                                 DownloadInfoFactory main01, DownloadInfoFactory main02, DownloadInfoFactory main03,
                                                                 DownloadStarter inApp, NativeInfoFactory drawer01, NativeParams drawer02,
                                                                 BottomAdInfo bottom01) {
        AdConfig config = new AdConfig();
        ArrayList<RequestEntry> list = new ArrayList<>();
        AdMobFiller.addBanner(list, main01, "", config);
        AdMobFiller.addBanner(list, main02, "", config);
        InterstitialFiller.addBanner(list, drawer01, config);
        NativeFiller.addBanner(list, drawer02);
        // bottom01 goes through VideoFiller.addBanner before main03's AdMob call, so main03's turn
        // comes after it even though it is declared earlier.
        VideoFiller.addBanner(list, bottom01, "", config);
        AdMobFiller.addBanner(list, main03, "", config);
        PromoAdLoader.addBanner(list, inApp);

        // Uses the banner config, as buildFullAdListImpl does, keyed by the same getPlacement()
        // value.
        String adMapString = RemoteConfig.getBannerConfig(ctx, navigator.getPlacement());
        // Only banner loaders run, and there is no ExtraFiller.fill step, unlike the full builder.
        ExtraAdLoader.loadBanner(ctx, list, adMapString);
        AdMobLoader.loadBanner(ctx, list, adMapString, config, getDefaultTag(ctx));
        VideoAdLoader.loadBanner(ctx, list, adMapString, config);
        NativeAdFiller.loadBanner(ctx, list, adMapString, "", config);
        InterstitialAdFiller.loadBanner(ctx, list, adMapString, "");

        // Same tail as buildFullAdListImpl: the trial check and clear happen only when lastRequest
        // is null or empty, then filterBanner runs.
        if (TextUtils.isEmpty(lastRequest)) {
            if (TrialChecker.isActive(ctx)) {
                list.clear();
            }
            return AdListFilter.filterBanner(adMapString, list);
        } else {
            return AdListFilter.filterBanner(UrlBuilder.build(lastRequest, adMapString), list);
        }
    }

    /**
     * Interstitial variant used by buildSplashAdList and buildDownloadAdList. It reads the
     * interstitial config and passes navigator itself, not only its placement, to the AdMob and
     * Video fillers and loaders.
     */
    private static ArrayList<RequestEntry> buildDownloadAdListImpl(Context ctx, String lastRequest, Navigator navigator, SplashOptions splashOptions,
                                                                   AdInfoFactory splashA01, AdInfoFactory splashB01, AdInfoFactory splashC02,
                                                                   PromoInfo promo02, InterstitialInfoFactory interstitial01, InterstitialParams interstitial02,
                                                                   SplashAdInfo video01) {
        AdConfig config = new AdConfig();
        // Only the splash options are set on this config; request count and size are left unset.
        config.setSplashOptions(splashOptions);

        ArrayList<RequestEntry> list = new ArrayList<>();
        // Fill order is splashA01, splashB01, interstitial01, interstitial02 and video01, then
        // splashC02 and promo02 last, which differs from the parameter order.
        AdMobFiller.addInterstitial(list, splashA01, "", navigator, config);
        AdMobFiller.addInterstitial(list, splashB01, "", navigator, config);
        InterstitialFiller.addInterstitial(list, interstitial01, config);
        NativeFiller.addInterstitial(list, interstitial02);
        VideoFiller.addInterstitial(list, video01, "", navigator, config);
        AdMobFiller.addInterstitial(list, splashC02, "", navigator, config);
        PromoAdLoader.addInterstitial(list, promo02);

        // getInterstitialConfig replaces the banner lookup of the full and bottom builders, keyed
        // by the same placement string.
        String adMapString = RemoteConfig.getInterstitialConfig(ctx, navigator.getPlacement());
        ExtraAdLoader.loadInterstitial(ctx, list, adMapString);
        // AdMobLoader and VideoAdLoader also get navigator here, matching the filler calls above.
        // The other loaders get only the config string.
        AdMobLoader.loadInterstitial(ctx, list, adMapString, navigator, config, getDefaultTag(ctx));
        VideoAdLoader.loadInterstitial(ctx, list, adMapString, navigator, config);
        NativeAdFiller.loadInterstitial(ctx, list, adMapString, "", config);
        InterstitialAdFiller.loadInterstitial(ctx, list, adMapString, "");

        // Same empty-lastRequest rule as the other builders: the trial check can clear the list
        // only when there is no previous request.
        if (TextUtils.isEmpty(lastRequest)) {
            if (TrialChecker.isActive(ctx)) {
                list.clear();
            }
            // filterInterstitial takes the place of filterBanner, applied to the raw config string
            // here.
            return AdListFilter.filterInterstitial(adMapString, list);
        } else {
            // With a previous request, the UrlBuilder result feeds filterInterstitial instead of
            // the raw config.
            return AdListFilter.filterInterstitial(UrlBuilder.build(lastRequest, adMapString), list);
        }
    }

    /**
     * Open-ad variant for buildSplash04AdList and buildBackAdList. It has the smallest set of
     * fillers and loaders, and no config setters are called.
     */
    private static ArrayList<RequestEntry> buildSimpleAdListImpl(Context ctx, String lastRequest, Navigator navigator,
                                                                 AppOpenInfo interstitial01, AppOpenInfo native01, AppOpenInfo video01,
                                                                 BannerInfo banner01, ExtraInfo adChoiceA) {
        AdConfig config = new AdConfig();
        ArrayList<RequestEntry> list = new ArrayList<>();
        // Order is interstitial01, native01, banner01 through InterstitialFiller, adChoiceA
        // through VideoFiller, then video01. The AppOpenInfo named video01 is therefore added last
        // despite being declared before banner01.
        AdMobFiller.addOpenAd(list, interstitial01, "", config);
        AdMobFiller.addOpenAd(list, native01, "", config);
        InterstitialFiller.addOpenAd(list, banner01, config);
        VideoFiller.addOpenAd(list, adChoiceA, "", config);
        AdMobFiller.addOpenAd(list, video01, "", config);

        // getOpenAdConfig supplies the config string. Only the AdMob, Video and NativeAdFiller
        // loaders run; there is no ExtraAdLoader or InterstitialAdFiller step.
        String adMapString = RemoteConfig.getOpenAdConfig(ctx, navigator.getPlacement());
        AdMobLoader.loadOpenAd(ctx, list, adMapString, config, getDefaultTag(ctx));
        VideoAdLoader.loadOpenAd(ctx, list, adMapString, config);
        NativeAdFiller.loadOpenAd(ctx, list, adMapString, "", config);

        // The trial clear again applies only when lastRequest is null or empty.
        if (TextUtils.isEmpty(lastRequest)) {
            if (TrialChecker.isActive(ctx)) {
                list.clear();
            }
            // filterOpenAd is used on both paths, with the raw config string here.
            return AdListFilter.filterOpenAd(adMapString, list);
        } else {
            // With a previous request, the string from UrlBuilder.build is used for filtering.
            return AdListFilter.filterOpenAd(UrlBuilder.build(lastRequest, adMapString), list);
        }
    }
}
