/*
 * Splash activity that runs once-per-process launch work and a license check. It then either shows
 * its own splash layout or hands over directly to MainTabsActivity. On the splash path it loads a
 * splash ad when the limit is zero. Otherwise it hands over after 1000L. It also starts a consent
 * request whose callbacks set the static adLoaded flag, release the ConsentManager and may load a
 * native banner. setUp builds DebugFlags options, and both setUp and onCreate derive the
 * ads-disabled flags from AdGate.shouldShowAd.
 */
package video.downloader.videodownloader.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.CommonSplashActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;

import launch.LaunchHelper;

import app.util.AppConfig;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.LinkOpener;
import app.ads.AdGate;
import app.adlist.AdListBuilder;
import app.request.RequestEntry;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.crypto.NativeDecoder;
import debug.DebugFlags;
import variant.SplashVariant;
import consent.ConsentCallback;
import consent.ConsentManager;
import banner.BannerAdLoader;

public class MainActivity extends CommonSplashActivity {

    /**
     * Set to true when the consent form loads and false when loading fails. Nothing here resets it
     * otherwise.
     */
    public static boolean adLoaded = false;

    /**
     * The alternate splash variant gets its own list, which takes no RTL flag. The default list
     * also receives AppConfig.isRtlEnabled.
     */
    private ArrayList<RequestEntry> loadItems() {
        if (SplashVariant.isAlternate(MainActivity.this)) {
            return AdListBuilder.buildSplash04AdList(MainActivity.this, LinkOpener.getSettingForType(MainActivity.this, 2));
        } else {
            return AdListBuilder.buildSplashAdList(MainActivity.this, LinkOpener.getSettingForType(MainActivity.this, 2), AppConfig.isRtlEnabled(MainActivity.this));
        }
    }

    @Override
    public int q() {
        return 63;
    }

    @Override
    public Class getNextActivity() {
        return MainTabsActivity.class;
    }

    @Override
    public void setUp() {
        DebugFlags.Options flags = new DebugFlags.Options();
        flags.url = "https://config.example/video_downloader_all";
        flags.tag = AdListBuilder.getDefaultTag(this);
        // adsDisabled is the negation of AdGate.shouldShowAd. The same value is copied into
        // CrashReporter below, and onCreate recomputes it at its end.
        flags.adsDisabled = !AdGate.shouldShowAd(this);
        DebugFlags.init(this, flags);

        CrashReporter.adsDisabled = !AdGate.shouldShowAd(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the static flag makes LaunchHelper.onLaunch run only for the first instance
        // that sees it set.
        if (androidx.fragment.app.AdApplication.coldStart) {
            LaunchHelper.onLaunch(this);
            androidx.fragment.app.AdApplication.coldStart = false;
        }
        // A failed check returns before any layout, ad, handover or consent work. In that case the
        // activity is left as the super call set it up.
        if (!NativeDecoder.checkLicensed(this, "https://play.google.com/store/apps/details?id=all.video.downloader.allvideodownloader")) {
            return;
        }
        int adCount = AppSettings.getInstance(this).getAdCount();
        // The counter only moves while it is between 1 and 4. For example, 0 stays 0, 3 becomes 4,
        // and 4 becomes 5, after which the check fails and it stops.
        if (AppConfig.isRatingEnabled(this) && adCount > 0 && adCount < 5) {
            int count = adCount + 1;
            AppSettings.getInstance(this).setAdCount(count);
            AppSettings.getInstance(this).save(this);
        }
        int startTab = AppConfig.getStartTabIndex(this);
        if (AppConfig.isNewLayoutEnabled(this)) {
            // requestWindowFeature must come before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            AppUtils.enableCutoutLayout(this);
            setContentView(LayoutIds.splashLayout);
            // From API 35 the window is laid out edge to edge, so the content root is kept clear
            // of the system bars through an insets listener.
            if (Build.VERSION.SDK_INT >= 35) {
                View decorView = findViewById(ViewIds.contentRoot);
                ViewCompat.setOnApplyWindowInsetsListener(decorView, (view, insets) -> applyWindowInsets(decorView, view, insets));
            }
            ((AppCompatTextView) findViewById(ViewIds.appTitle)).setText("ALL DOWNLOADER");
            if (AppSettings.getInstance(this).getLimit() == 0) {
                // A zero limit passes the splash ad list to loadSplashAd. Any other limit calls handOverAfter instead.
                loadSplashAd(startTab, loadItems());
            } else {
                handOverAfter(1000L);
            }
        } else {
            // When the new layout is disabled, no splash view or splash ad is shown here.
            handOver();
        }
        ConsentManager.getInstance().requestConsent(this, new ConsentCallback() {
            @Override
            public void onLoaded() {
                adLoaded = true;
            }

            @Override
            public void onResult(String deviceId) {
                // The manager is released on a result and on a load failure, but not on onLoaded.
                ConsentManager.getInstance().release();
                // The native banner is only loaded when the result string equals this exact
                // literal.
                if (TextUtils.equals(deviceId, "Don't need to load form")) {
                    BannerAdLoader.instance.loadNativeBannerAd(MainActivity.this);
                }
            }

            @Override
            public void onLoadFailed(int errorCode) {
                adLoaded = false;
                ConsentManager.getInstance().release();
            }

            @Override
            public void onShown() {
            }
        });
        CrashReporter.adsDisabled = !AdGate.shouldShowAd(this);
    }

    /**
     * Sets the first view's margins to the status bar's top inset and the navigation bar's bottom
     * inset, with zero left and right. For example, a 24 px top bar and a 48 px navigation bar
     * give margins (0, 24, 0, 48). The view's layout params must be MarginLayoutParams or the cast
     * throws. Returning CONSUMED stops the insets from reaching child views.
     */
    private static WindowInsetsCompat applyWindowInsets(
            View snackView,
            View mainContent,
            WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        Insets bottomBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());

        final int l = 0;
        final int t = bars.top;
        final int r = 0;
        final int b = bottomBars.bottom;

        ViewGroup.MarginLayoutParams mlp =
                (ViewGroup.MarginLayoutParams) snackView.getLayoutParams();

        mlp.setMargins(l, t, r, b);

        return WindowInsetsCompat.CONSUMED;
    }
}
