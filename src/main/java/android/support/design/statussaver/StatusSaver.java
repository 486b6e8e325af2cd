/*
 * Holds a replaceable static Callback through which the status saver reaches its host app. The
 * default AppCallback launches another app or its store page, shows or loads a banner ad, and
 * gives no account id. Because callback is a public static field, other code can swap in its own
 * implementation before the saver uses it.
 */
package android.support.design.statussaver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;

import com.liulishuo.filedownloader.util.FileDownloadHelper;

import app.ads.BannerAdManager;

/**
 * The status saver's link to the app that hosts it: opening another app, the banner under the grid, and the
 * account that shares go to. The app itself is the host.
 */
public class StatusSaver {

    public interface Callback {
        /** Opens the app with the given package, or its store page when it is missing or inStore is true. */
        void openApp(String packageName, boolean inStore);

        void showBanner(LinearLayout layout);

        /** The WhatsApp chat that shares go to; empty lets the user pick one. */
        String getAccountId();
    }

    public static Callback callback = new AppCallback();

    static class AppCallback implements Callback {
        @Override
        public void openApp(String packageName, boolean inStore) {
            Context context = FileDownloadHelper.getAppContext();
            // When inStore is true the launch lookup is skipped, so the store page opens even if
            // the app is installed. A null launch intent, as for an app that isn't installed,
            // falls through to the same store intent.
            Intent intent = inStore ? null : context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            }
            // NEW_TASK is needed because the intent is started from the application context rather
            // than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Any failure to start, such as no app that handles the store link, is only printed.
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void showBanner(LinearLayout layout) {
            // The banner manager needs an Activity, so a layout made from another context shows
            // nothing.
            if (layout.getContext() instanceof Activity) {
                Activity activity = (Activity) layout.getContext();
                // When no loaded banner can be shown, a load is started for a later call, and this
                // call leaves the layout empty.
                if (!BannerAdManager.getInstance().showBanner(activity, layout)) {
                    BannerAdManager.getInstance().loadAd(activity);
                }
            }
        }

        @Override
        public String getAccountId() {
            return "";
        }
    }
}
