/*
 * Base activity that previews one image. onCreate reads a Record from the intent and loads its
 * local file, if it exists, or otherwise its media url into a zoomable view. It can also show the
 * source page's host, then hands the record to the subclass and starts loading the exit ad. Back
 * and the toolbar's up button both go through exit, which asks the subclass to show that ad. The
 * screen finishes only once the callback says no ad was shown or the ad was closed.
 */
package androidx.core.app;

import android.net.Uri;
import android.os.Bundle;
import android.supprot.design.widgit.vo.Record;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;

import app.callback.ResultCallback;
import app.image.ImageLoader;
import app.res.LayoutIds;
import app.res.ViewIds;

/**
 * The image preview screen's base: shows the image of the Record in the "record" extra (its downloaded file, else
 * its URL). Hooks: {@link #loadExitAd()} loads the exit ad, {@link #showExitAd} shows it when the user leaves,
 * {@link #showsSourceHost()} turns on the source watermark and {@link #onRecordShown} receives the shown record.
 */
public abstract class CommonImagePreActivity extends AppCompatActivity {

    /** Loads the ad shown on exit. */
    public abstract void loadExitAd();

    /** Shows the exit ad; the callback learns whether one was shown and when it is closed. */
    public abstract void showExitAd(ResultCallback callback);

    /** Whether the host of the page the image came from is shown over it. */
    public abstract boolean showsSourceHost();

    /** Receives the record whose image is shown. */
    public abstract void onRecordShown(Record record);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityImagePre);
        setSupportActionBar((Toolbar) findViewById(ViewIds.toolbar));
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Without a record there is nothing to show, so the screen closes at once and none of the
        // hooks run.
        Record record = (Record) getIntent().getSerializableExtra("record");
        if (record == null) {
            finish();
            return;
        }
        PhotoView photoView = findViewById(ViewIds.imagePreView);
        File file = record.getLocalFile(this);
        // The local file takes precedence; if it is missing, the image is loaded from the url
        // instead.
        if (file.exists()) {
            ImageLoader.with(this).load(file.getAbsolutePath()).into(photoView);
        } else {
            ImageLoader.with(this).load(record.getCover()).into(photoView);
        }
        TextView watermark = findViewById(ViewIds.imagePreWatermark);
        // An empty page url, or one without a host, gives no watermark even when the subclass asks
        // for it.
        String host = TextUtils.isEmpty(record.getName()) ? null : Uri.parse(record.getName()).getHost();
        if (showsSourceHost() && !TextUtils.isEmpty(host)) {
            watermark.setText(host);
            watermark.setVisibility(View.VISIBLE);
        }
        onRecordShown(record);
        // Started here so the ad has the whole viewing time to load before exit asks for it.
        loadExitAd();
    }

    private void exit() {
        showExitAd(new ResultCallback() {
            @Override
            public void onResult(boolean shown) {
                // When an ad was shown, finishing waits for onClosed; when none was shown, the
                // screen closes now.
                if (!shown) {
                    finish();
                }
            }

            @Override
            public void onClosed() {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            exit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the image loader's memory cache once the screen is gone.
        ImageLoader.with(this).clearMemory();
    }
}
