/*
 * Shows one status image full-screen in a zoomable view and lets the user save or share it.
 * onCreate reads the StatusRecord passed as the "record" intent extra and finishes at once if it
 * is absent, so the click handlers can rely on record being set. Saving first goes through
 * PermissionHelper. saveToGallery then copies the file on a worker thread and reports back through
 * saveHandler, whose message 1 dismisses the progress dialog, loads an ad and shows a toast.
 * onRequestPermissionsResult hands the user's answer to PermissionHelper, which can then run the
 * callback registered in onClick.
 */
package android.support.design.statussaver.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.statussaver.R;
import android.support.design.statussaver.StatusSaver;
import android.support.design.widget.activity.CommonAdActivity;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;

import unnamed.AdManager;
import app.util.ProgressDialogHelper;
import unnamed.StatusFileHelper;
import unnamed.StatusRecord;
import app.image.ImageLoader;
import app.download.PermissionHelper;
import unnamed.StorageDirectoryHelper;
import app.util.ToastUtil;


public class StatusImagePreActivity extends AppCompatActivity implements View.OnClickListener {

    private PhotoView zoomImageView;
    private StatusRecord record;
    /**
     * Runs on the thread that created the activity; message 1 arrives once saveToGallery's copy
     * has succeeded.
     */
    private Handler saveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    ProgressDialogHelper.dismissProgress(StatusImagePreActivity.this);
                    AdManager.getInstance().loadAd((Context) CommonAdActivity.getAdActivity(StatusImagePreActivity.this));
                    ToastUtil.showToast(StatusImagePreActivity.this, getString(R.string.saved_to_gallery), Toast.LENGTH_SHORT);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_preview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // An empty title leaves only the up arrow on the toolbar above the image.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        zoomImageView=(PhotoView) findViewById(R.id.iv_zoom);

        record = (StatusRecord) getIntent().getSerializableExtra("record");

        if(record == null){
            finish();
            return;
        }

        // Load from the local file if it still exists, otherwise from the record's URI.

        File file = record.getFile(this);
        if (file.exists()) {
            ImageLoader.with(this).load(file.getAbsolutePath()).into(zoomImageView);
        } else {
            ImageLoader.with(this).load(record.getUri()).into(zoomImageView);
        }

        findViewById(R.id.iv_save).setOnClickListener(this);
        findViewById(R.id.iv_share_whatsapps).setOnClickListener(this);


    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, so no menu item ever reaches the superclass handler.
        return true;
    }

    @Override
    public void onClick(View view) {

        // save to gallery
        if(view.getId() == R.id.iv_save) {
            // checkStoragePermission returning true means access is already held, so the copy
            // starts right away. Otherwise the callback starts it after the grant comes back
            // through onRequestPermissionsResult.
            if (PermissionHelper.checkStoragePermission(this, new PermissionHelper.PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    saveToGallery();
                }
            })) {
                saveToGallery();
            }
            

        }


        //Share Image Whatsapps
        else if(view.getId() == R.id.iv_share_whatsapps){

            // With no callback registered, share is called with an empty account id.
            String accId = "";
            if (StatusSaver.callback != null) {

                accId = StatusSaver.callback.getAccountId();
            }
            // record is non-null here because onCreate finishes the activity before the listeners
            // are set when the extra is missing.
            StatusFileHelper.share(this, record, accId);


        }


    }

    /**
     * The copy runs on a worker thread and the toast only through saveHandler on the UI thread,
     * once the copy has succeeded. The target keeps the record's file name inside the save directory.
     */
    public void saveToGallery() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (StatusFileHelper.copyFile(StatusImagePreActivity.this, record.getFile(StatusImagePreActivity.this), new File(StorageDirectoryHelper.getSaveDirectory(StatusImagePreActivity.this), record.getFileName()))) {
                    saveHandler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the view reference and clears the image loader's memory cache, so the decoded
        // image is no longer held once the activity closes. System.gc then requests a collection.
        zoomImageView = null;

        ImageLoader.with((Context) this).clearMemory();
        System.gc();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionHelper receives the result first, so it can act on the grant before the
        // superclass sees it.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
