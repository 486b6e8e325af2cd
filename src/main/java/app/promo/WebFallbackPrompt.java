/*
 * Checks a URL with WebSupportChecker and, only when it reports the URL unsupported, shows a
 * dialog with dismiss and feedback buttons. checkAndShow runs two initializers before starting the
 * check. After showing the dialog, it records analytics events for first-process and first-run
 * users, including the URL's domain and up to 98 characters of the URL.
 */
package app.promo;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.CommonSplashActivity;

import app.guide.WebSupportChecker;
import app.download.FeedbackIntentSender;
import tabs.HostActivity;
import app.prep.WebFallbackInitializer;
import app.prep.WebFallbackPreloader;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.shared.MessageStringIds;
import app.util.CommonUtils;
import app.util.ReportHelper;

public class WebFallbackPrompt {

    /**
     * The message is parsed as HTML, so markup in the string resource is rendered rather than
     * shown as text.
     */
    private void showWebFallbackDialog(HostActivity activity, String url) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        final View view = LayoutInflater.from(activity).inflate(LayoutIds.webFallbackDialog, null);

        TextView textView = view.findViewById(ViewIds.fallbackMessageText);
        textView.setText(Html.fromHtml(activity.getString(MessageStringIds.webFallbackMessage, activity.getString(StringIds.webFallbackName))));

        view.findViewById(ViewIds.fallbackDismissButton).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                dialog.dismiss();
            }
        });

        view.findViewById(ViewIds.fallbackFeedbackButton).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {

                dialog.dismiss();
                openFeedback(activity, url);
            }
        });

        dialog.setView(view);
        // A failure in show is printed and swallowed, and the analytics below still run even if
        // the dialog did not appear.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (activity.firstProcess) {
            ReportHelper.recordEvent(activity, "NewU_first_process", "NewU_google_web_not_page");
        }

        if (CommonSplashActivity.firstRun) {
            ReportHelper.recordEvent(activity, "NewU_not_support_web_name", CommonUtils.extractDomain(url));

            // Event values are capped at 98 characters: a 150-character URL is reported as its
            // first 98 characters, while a 98-character URL is sent whole.
            if (url.length() > 98) {
                ReportHelper.recordEvent(activity, "NewU_not_support_web_link", url.substring(0, 98));
            } else {
                ReportHelper.recordEvent(activity, "NewU_not_support_web_link", url);
            }
        }
    }

    /**
     * Records a click event, then opens feedback with the fixed arguments 2 and an empty string.
     */
    private void openFeedback(Context context, String url) {
        ReportHelper.recordEvent(context, "feedback_count", "pop_click");
        new FeedbackIntentSender().openFeedback(context, 2, "");
    }

    /**
     * The initializers run before the check starts. The callback captures activity and url, so the
     * dialog uses the values passed here.
     */
    public void checkAndShow(HostActivity activity, String url) {
        WebFallbackPreloader.init(activity);
        WebFallbackInitializer.init(activity);
        new WebSupportChecker().check(activity, url, new WebSupportChecker.Callback() {
            @Override
            public void onUnsupported() {
                // Show fallback
                showWebFallbackDialog(activity, url);
            }
        });
    }
}
