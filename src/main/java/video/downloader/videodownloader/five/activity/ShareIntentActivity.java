/*
 * Forwards shared text to MainTabsActivity and finishes. When the text contains http, the intent
 * data is everything from the first http on, and the outcome is logged as handle or return.
 */
package video.downloader.videodownloader.five.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.permission.PermissionActivity;
import app.log.AppLogger;
import app.util.ReportHelper;

import video.downloader.videodownloader.activity.MainTabsActivity;

public class ShareIntentActivity extends PermissionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Stays empty unless the intent carries EXTRA_TEXT, in which case the return branch runs.
        String sharedText = "";
        if (intent != null && intent.hasExtra("android.intent.extra.TEXT")) {
            sharedText = intent.getStringExtra("android.intent.extra.TEXT");
        }
        Intent tabsIntent = new Intent(this, MainTabsActivity.class);
        // FLAG_ACTIVITY_REORDER_TO_FRONT: a running MainTabsActivity is reused.
        tabsIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (!TextUtils.isEmpty(sharedText) && sharedText.contains("http")) {
            try {
                // Text before the first http is dropped, but anything after the link is kept; for
                // "see http" the data is "http". If parsing throws, the error is logged and
                // MainTabsActivity still starts without data.
                tabsIntent.setData(Uri.parse(sharedText.substring(sharedText.indexOf("http"))));
            } catch (Exception e) {
                AppLogger.getInstance().logException(this, e);
                e.printStackTrace();
            }
            ReportHelper.logEvent(this, "ShareIntentActivity", "handle");
        } else {
            ReportHelper.logEvent(this, "ShareIntentActivity", "return");
        }
        startActivity(tabsIntent);
        finish();
    }
}
