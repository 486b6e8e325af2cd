package video.downloader.videodownloader.five.activity;

import android.os.Bundle;
import android.supprot.design.widgit.vo.Record;

import androidx.core.app.o_2;

import app.adlist.AdListBuilder;
import app.adloader.AppOpenAdLoader;
import config.ActivityConfigurator;
import setup.ActivitySetup;
import app.util.LinkOpener;

import app.callback.ResultCallback;

/**
 * m() loads app-open ads from the download ad list built for setting type 2, and o() shows them
 * with the given close callback. h() always returns false.
 */
public class ImagePreActivity extends o_2 {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitySetup.attach(this);
        ActivityConfigurator.attach(this);
    }

    @Override
    public void m() {
        AppOpenAdLoader.getInstance().loadAd(this, AdListBuilder.buildDownloadAdList(this, LinkOpener.getSettingForType(this, 2)));
    }

    @Override
    public void o(ResultCallback adCloseCallback) {
        AppOpenAdLoader.getInstance().showAd(this, adCloseCallback);
    }

    @Override
    public boolean h() {
        return false;
    }

    /**
     * The record passed here is ignored.
     */
    @Override
    public void n(Record record) {
    }
}
