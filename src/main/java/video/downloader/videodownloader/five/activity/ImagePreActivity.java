package video.downloader.videodownloader.five.activity;

import android.os.Bundle;
import android.supprot.design.widgit.vo.Record;

import androidx.core.app.CommonImagePreActivity;

import app.adlist.AdListBuilder;
import app.adloader.AppOpenAdLoader;
import config.ActivityConfigurator;
import setup.ActivitySetup;
import app.util.LinkOpener;

import app.callback.ResultCallback;

/**
 * loadExitAd() loads app-open ads from the download ad list built for setting type 2, and showExitAd() shows them
 * with the given close callback. showsSourceHost() always returns false.
 */
public class ImagePreActivity extends CommonImagePreActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitySetup.attach(this);
        ActivityConfigurator.attach(this);
    }

    @Override
    public void loadExitAd() {
        AppOpenAdLoader.getInstance().loadAd(this, AdListBuilder.buildDownloadAdList(this, LinkOpener.getSettingForType(this, 2)));
    }

    @Override
    public void showExitAd(ResultCallback adCloseCallback) {
        AppOpenAdLoader.getInstance().showAd(this, adCloseCallback);
    }

    @Override
    public boolean showsSourceHost() {
        return false;
    }

    /**
     * The record passed here is ignored.
     */
    @Override
    public void onRecordShown(Record record) {
    }
}
