/*
 * Configures the application's ad rules, remote config locations and startup services. The getter
 * overrides hand the base application fixed config file names, a server URL, a back-ad list and a
 * filter for app-open ads. onCreate sets up downloads and batch sending and installs a crash
 * handler that pauses downloads. It also registers lifecycle callbacks, then does ad and WebView
 * setup only in the main process.
 */
package video.downloader.videodownloader.app;

import app.adlist.AdListBuilder;

import com.liulishuo.filedownloader.FileDownloader;

import app.download2.BackgroundExecutor;

import app.download.DownloadEngine;

import batch.BatchSender;

import feedback.FeedbackActivityTracker;

import adsconfig.AdsConfig;

import activitytracker.ActivityTracker;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.supprot.design.widgit.open_ad.AppOpenManager;
import android.text.TextUtils;

import androidx.fragment.app.AdApplication;

import com.bytedance.sdk.openadsdk.activity.TTBaseActivity;
import com.google.android.gms.ads.AdActivity;
import com.inmobi.ads.rendering.InMobiAdActivity;
import com.my.target.common.MyTargetActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;

import app.request.RequestEntry;

import video.downloader.videodownloader.five.ads.MyAppOpenManager;

import app.util.LinkOpener;
import app.util.ProcessUtils;

public class BrowserApp extends AdApplication {

    public static void copyToClipboard(Context context, String url) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("URL", url);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Reflectively calls the hidden static WebViewFactory.getProvider so the provider is loaded
     * before a WebView is first built; any Throwable, such as the method being absent or blocked,
     * is only printed.
     */
    private static void preloadWebViewProvider() {
        try {
            Class<?> webViewFactoryClass = Class.forName("android.webkit.WebViewFactory");
            Method getProviderMethod = webViewFactoryClass.getDeclaredMethod("getProvider");
            getProviderMethod.setAccessible(true);
            getProviderMethod.invoke(null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public ArrayList<RequestEntry> getBackAdList() {
        // The setting stored for type 2 picks the ad type that the builder uses to assemble the
        // list.
        String adType = LinkOpener.getSettingForType(BrowserApp.this, 2);
        return AdListBuilder.buildBackAdList(BrowserApp.this, adType);
    }

    @Override
    public String getCommonConfigFileName(Context context) {
        return "common_config.json";
    }

    @Override
    public String getConfigServerUrl(Context context) {
        return "https://config-host.example";
    }

    @Override
    public String getVersionFileName(Context context) {
        return "version.json";
    }


    @Override
    public boolean canShowAppOpenAd(Activity act) {
        // Gives false for a null activity and for activities of the four ad SDKs, so an app-open
        // ad is never placed over another ad's screen.
        return act != null &&
                !(act instanceof AdActivity)
                && !(act instanceof TTBaseActivity)
                && !(act instanceof InMobiAdActivity)
                && !(act instanceof MyTargetActivity);
    }

    @Override
    public void onCreate() {
        AppOpenManager.d = true;
        super.onCreate();
        DownloadEngine.setup(this);

        BatchSender.setCallback(new BatchSender.BatchCallback() {
            @Override
            public boolean isEnabled() {
                return true;
            }
        });

        // Đặt bẫy bắt crash
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

        // The earlier default handler is captured first so it still runs after this one; pausing
        // all FileDownloader tasks comes before it, and exit code 2 is used only when there was no
        // earlier handler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                FileDownloader.getImpl().pauseAll();
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, throwable);
                } else {
                    System.exit(2);
                }
            }
        });

        registerActivityLifecycleCallbacks(new FeedbackActivityTracker.ActivityCallbacksAdapter() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                FeedbackActivityTracker.notifyDestroyed(activity, BrowserApp.this);
            }
        });

        AdsConfig.Builder.create()
                .setDebug(false)
                .build();

        String processName = ProcessUtils.getProcessName(BrowserApp.this);
        String packageName = ProcessUtils.getPackageNameSafe(BrowserApp.this);
        // Extra processes of the app report a process name that differs from the package name, so
        // they skip the activity tracker, app-open ads and WebView warm-up.
        if (TextUtils.equals(packageName, processName)) {
            registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
            new MyAppOpenManager(this);

            // Limited to API 29 (Q) through 34 (UPSIDE_DOWN_CAKE), both inclusive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // Runs on the background executor so the provider load does not block onCreate on
                // the main thread.
                BackgroundExecutor.getInstance().execute(() -> preloadWebViewProvider());
            }
        }
    }
}
