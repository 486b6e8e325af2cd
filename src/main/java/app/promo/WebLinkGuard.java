/*
 * Decides how to handle a URL for an unsupported site. If the stored limit is zero, debug mode is
 * off and the guide is enabled, it loads a native ad and shows the mini guide. It then waits up to
 * a configured delay, polling every 500 ms, for the ad to load or fail before switching to the
 * full guide dialog. Otherwise it shows a toast right away. Skipping the guide dialog leads to the
 * same toast, while confirming does nothing further.
 */
package app.promo;

import android.os.CountDownTimer;
import android.text.TextUtils;

import androidx.core.app.CommonSplashActivity;
import androidx.fragment.app.FragmentActivity;

import app.nativead.NativeAdManager;
import app.shared.MessageStringIds;
import app.util.AppConfig;
import app.util.AppSettings;
import app.util.CommonUtils;
import app.util.ReportHelper;
import app.widget.MessageToast;

public class WebLinkGuard {
    private static WebLinkGuard instance = null;

    private CountDownTimer timer;

    public static WebLinkGuard getInstance() {
        if (instance == null) {
            instance = new WebLinkGuard();
        }
        return instance;
    }

    private WebLinkGuard() {
    }

    /**
     * Debug mode is set and saved right after the guide dialog opens, so later checkAndOpen calls
     * skip the guided path and go straight to the toast.
     */
    private void showGuideThenOpen(FragmentActivity activity, String url) {

        GuideDialogController.getInstance().show(activity, new GuideListener() {
            @Override
            public void onConfirm() {
            }
            @Override
            public void onSkip() {
                openUnsupportedWeb(activity, url);
            }
        });
        AppSettings.getInstance(activity).setDebugMode(true);
        AppSettings.getInstance(activity).save(activity);
    }

    /**
     * The site name taken from the URL replaces a fixed name in the message; if that name is
     * absent from the message, the text is shown unchanged. First-run reporting sends the domain
     * plus the URL cut to 98 characters.
     */
    private void openUnsupportedWeb(FragmentActivity activity, String url) {
        String message = activity.getString(MessageStringIds.unsupportedSiteMessage);
        message = message.replace("YouTube", CommonUtils.getSiteName(activity, url));
        new MessageToast().show(activity, message);

        if (CommonSplashActivity.firstRun) {
            ReportHelper.recordEvent(activity, "NewU_not_support_web_name", CommonUtils.extractDomain(url));

            if (url.length() > 98) {
                ReportHelper.recordEvent(activity, "NewU_not_support_web_link", url.substring(0, 98));
            } else {
                ReportHelper.recordEvent(activity, "NewU_not_support_web_link", url);
            }

        }
    }

    public void checkAndOpen(FragmentActivity activity, String url) {
        // A null activity or an empty URL returns without any action.
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        boolean downloadUL = AppSettings.getInstance(activity).getLimit() == 0;
        if (downloadUL && !AppSettings.getInstance(activity).isDebugMode() && AppConfig.isGuideEnabled(activity)) {
            NativeAdManager.getInstance().load(activity);
            // The URL serves as the mini guide's title, and cancelOutside is false, so its close
            // button gets no handler; the timer paths below dismiss it.
            MiniGuideController.getInstance().show(activity, url, false);
            // Ticks arrive every 500 ms until the delay ends; for example, a 3000 ms delay gives
            // the ad about six checks before onFinish.
            timer = new CountDownTimer(AppConfig.getGuideDelay(activity), 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (NativeAdManager.getInstance().isLoaded() || NativeAdManager.getInstance().isLoadFailed()) {
                        // The timer is cancelled and cleared before switching, so onFinish does
                        // not open a second guide dialog.
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        MiniGuideController.getInstance().dismiss();
                        showGuideThenOpen(activity, url);
                    }
                }

                @Override
                public void onFinish() {
                    MiniGuideController.getInstance().dismiss();
                    showGuideThenOpen(activity, url);
                }
            };
            timer.start();
        } else {
            openUnsupportedWeb(activity, url);
        }
    }
}
