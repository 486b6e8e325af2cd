/*
 * Shows a music promotion dialog with install and cancel buttons, logging one event when it is
 * shown and one for each tap. Install saves sort order 3 and opens the store page for a fixed
 * package name. Cancel instead opens the given record's audio through DownloadActions.
 */
package app.promo;

import android.content.Context;
import android.supprot.design.widgit.vo.Record;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.download.DownloadActions;
import app.download.DownloaderAppInfo;
import app.prep.MusicPromoInitializer;
import app.prep.MusicPromoPreloader;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.util.AppSettings;
import app.util.ReportHelper;

public class MusicPromoDialog {

    public void showMusicPromo(Context context, Record record) {
        // Both init calls run before the show event is logged and before the dialog is built.
        MusicPromoPreloader.init(context);
        MusicPromoInitializer.init(context);
        ReportHelper.logEvent(context, "promo_music", "show_dialog");

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        final View view = LayoutInflater.from(context).inflate(LayoutIds.musicPromoDialog, null);
        view.findViewById(ViewIds.promoInstallButton).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                ReportHelper.logEvent(context, "promo_music", "touch_install");
                dialog.dismiss();
                // The sort order change is saved immediately, before the store page is opened.
                AppSettings.getInstance(context).setSortOrder(3);
                AppSettings.getInstance(context).save(context);
                DownloaderAppInfo.getInstance().openStore(context, "musicplayer.musicapps.music.mp3player");
            }
        });
        view.findViewById(ViewIds.promoCancelButton).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                ReportHelper.logEvent(context, "promo_music", "touch_cancel");
                dialog.dismiss();
                // Cancel dismisses and then opens the record's audio, so declining the promotion
                // still continues with the record.
                DownloadActions.openAudio(context, record);
            }
        });
        dialog.setView(view);
        dialog.show();
    }
}
