/*
 * Guide action that supplies the text, icon and click behavior of a help entry. getTitle also
 * records a first-run analytics event, and onClick opens HelpActivity and persists first-run as
 * false. onShown may show a rewarded ad when the context is an Activity.
 */
package app.promo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.CommonSplashActivity;

import app.adloader.RewardedAdLoader;
import app.adloader.TimedAdLoader;
import app.guide.GuideAction;
import tabs.HostActivity;
import app.shared.DrawableRes;
import app.shared.MessageStringIds;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.ReportHelper;

import video.downloader.videodownloader.five.activity.HelpActivity;

public class HelpGuideAction extends GuideAction {

    @Override
    public String getSecondaryButtonText(Context context) {
        return context.getString(MessageStringIds.helpSecondaryText);
    }

    @Override
    public String getButtonText(Context context) {
        return context.getString(MessageStringIds.helpButtonText);
    }

    @Override
    public String getTitle(Context context) {
        // The event is recorded on every title request while firstRun is set, so repeated calls
        // record repeated events.
        if (CommonSplashActivity.firstRun) {
            ReportHelper.recordEvent(context, "NewU_first_process", "NewU_guide_page_show");
        }
        // In right-to-left layouts the question mark is left off; otherwise a title T becomes T?.
        if (AppUtils.isRtl()) {
            return context.getString(MessageStringIds.helpTitle);
        }
        return context.getString(MessageStringIds.helpTitle) + "?";
    }

    @Override
    public int getIconRes() {
        return DrawableRes.helpIcon;
    }

    @Override
    public void onClick(Context context) {
        Intent intent = new Intent(context, HelpActivity.class);
        context.startActivity(intent);

        // The first-run change is written by the save call that follows the setter.
        AppSettings.getInstance(context).setFirstRun(false);
        AppSettings.getInstance(context).save(context);

        // Only a HostActivity has a guide panel to hide; for other contexts the activity is
        // started and nothing is hidden.
        if (context instanceof HostActivity) {
            ((HostActivity) context).getGuidePanel().hide();
        }
        if (CommonSplashActivity.firstRun) {
            ReportHelper.recordEvent(context, "NewU_first_process", "NewU_view_click");
        }
    }

    @Override
    public void onShown(Context context) {
        if (context instanceof Activity) {
            TimedAdLoader adLoader = RewardedAdLoader.getInstance();
            Activity activity = (Activity) context;
            // The ad is shown only when the loader allows showing and reports loaded content;
            // showAd receives null as its second argument.
            if (adLoader.canShowAd(activity) && RewardedAdLoader.getInstance().hasNativeAdLoaded()) {
                RewardedAdLoader.getInstance().showAd(activity, null);
            }
        }
    }
}
