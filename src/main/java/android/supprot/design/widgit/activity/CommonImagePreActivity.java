/*
 * A full-screen image preview. It reads a MediaItem from the intent and loads the downloaded file
 * into a zoomable PhotoView when that file exists, or the item's URL when it does not. It can also
 * preload an interstitial ad and show the source URL's host as a watermark that follows zoom and
 * pan. Leaving by the back key or the toolbar home button shows the interstitial when it is
 * enabled, using the ad list that subclasses supply.
 */
package android.supprot.design.widgit.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.util.ArrayList;

import unnamed.AdItem;
import unnamed.AdManager;
import unnamed.DisplayUtils;
import unnamed.EventLogger;
import unnamed.FeatureFlags;
import unnamed.IdRes;
import unnamed.ImageLoader;
import unnamed.LayoutRes;
import unnamed.MediaItem;
import unnamed.StringLookup;

public abstract class CommonImagePreActivity extends AppCompatActivity {
    private PhotoView photoView;
    int index;
    int count;
    RelativeLayout watermarkView;
    private ImageView watermarkIcon;
    private TextView watermarkTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_image_pre);

        Toolbar toolbar = findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        photoView = findViewById(IdRes.iv_zoom);
        watermarkView = findViewById(IdRes.watermark_view);
        watermarkIcon = findViewById(IdRes.watermark_icon);
        watermarkTitle = findViewById(IdRes.watermark_title);

        // Without an item the activity finishes at once, so the image, ad and watermark steps
        // never run.
        MediaItem item = (MediaItem) getIntent().getSerializableExtra(StringLookup.get(""));
        if (item == null) {
            finish();
            return;
        }

        File downloadFile = item.getFile(this);
        if (downloadFile.exists()) {
            ImageLoader.with(this).load(downloadFile.getAbsolutePath()).into(photoView);
        } else {
            ImageLoader.with(this).load(item.getUrl()).into(photoView);
        }

        EventLogger.logScreen(this, StringLookup.get(""));

        // The interstitial is loaded up front so it can be shown when the user leaves by back or
        // home.
        if (FeatureFlags.isInterstitialAdEnabled(this)) {
            AdManager.getInstance().load(CommonAdActivity.getAdContext(this), getAdList());
        }

        // The watermark starts invisible, with its icon gone. Only a non-empty host from the
        // source URL, with the feature enabled, leads to it being laid out.
        watermarkView.setVisibility(View.INVISIBLE);
        watermarkIcon.setVisibility(View.GONE);
        if (FeatureFlags.isWatermarkEnabled(this)) {
            String url = item.getSourceUrl();
            if (!TextUtils.isEmpty(url)) {
                String domain = DisplayUtils.getHost(url);
                if (!TextUtils.isEmpty(domain)) {
                    watermarkTitle.setText(domain);
                    // Positioning is queued with post so it runs after the current UI work, once
                    // views have been measured. The matrix listener below repeats it after each
                    // zoom or pan.
                    watermarkView.post(new WatermarkLayoutRunnable(CommonImagePreActivity.this));
                    photoView.setOnMatrixChangeListener(new WatermarkMatrixChangeListener(CommonImagePreActivity.this));
                }
            }
        }
    }

    public abstract ArrayList<AdItem> getAdList();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        photoView = null;
        // The photoView reference and the image loader's memory cache are released when the
        // activity is destroyed.
        ImageLoader.with((Context) this).clearMemory();
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back get the default handling.
        if(keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }

        if (FeatureFlags.isInterstitialAdEnabled(this)) {
            AdManager.getInstance().show(CommonImagePreActivity.this, new BackExitAdListener(CommonImagePreActivity.this));
        } else {
            finish();
        }
        // Back is consumed in both branches. When ads are enabled, closing is left to
        // BackExitAdListener.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home follows the same ad-or-finish rule as back. The call still falls through to super's
        // result.
        if (item.getItemId() == android.R.id.home) {
            if (FeatureFlags.isInterstitialAdEnabled(this)) {
                AdManager.getInstance().show(CommonImagePreActivity.this, new HomeExitAdListener(CommonImagePreActivity.this));
            } else {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
