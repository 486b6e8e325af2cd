/*
 * Connects a player base class to the app's record storage, analytics, ads and conversion. While a
 * file plays, onPlayDuration stores the played duration in the matching record and posts an update
 * event. When the player leaves a record that is not starred, onRecordExit shows a progress dialog
 * and hands the file to convertToMp4 on a background executor. That method remuxes the file to MP4
 * with FFmpeg, updates and stars the record, then returns to the UI thread to dismiss the dialog,
 * show a toast and close the activity if the remux succeeded.
 */
package video.downloader.videodownloader.activity;

import events.RecordEditEvent;

import app.download2.BackgroundExecutor;

import android.supprot.design.widgit.vo.Record;
import android.widget.Toast;

import app.res.StringIds;

import app.util.AppConfig;
import app.util.AppSettings;
import app.util.ProgressDialogHelper;
import app.util.ReportHelper;
import app.util.SettingsStore;
import app.util.ToastUtil;
import app.util.LinkOpener;
import app.adloader.AppOpenAdLoader;
import app.adlist.AdListBuilder;
import app.records.RecordDao;
import app.download.DownloaderAppInfo;
import player.AdPauseCallbacks;

import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import events.RecordUpdateEvent;

public class AllPlayerActivity extends AdPauseCallbacks {

    /**
     * Set to true by convertToMp4 after a successful remux. It is static, so it outlives this
     * activity instance, and this class never sets it back to false.
     */
    public static boolean converted = false;


    @Override
    public String getAppInfo() {
        return DownloaderAppInfo.getInstance().getInfo(this);
    }

    @Override
    public void onPlayerFinish(long time) {
        // The app-open ad is only requested when ads are enabled. It uses the download ad list
        // built for setting type 2.
        if (AppConfig.isAdEnabled(this)) {
            AppOpenAdLoader.getInstance().loadAd(this, AdListBuilder.buildDownloadAdList(this, LinkOpener.getSettingForType(this, 2)));
        }
        // A time of zero or less leaves the stored sync time as it was. A positive time is written
        // and persisted at once.
        if (time > 0) {
            SettingsStore.getInstance(this).setLastSyncTime(time);
            SettingsStore.getInstance(this).saveSettings(this);
        }
    }

    @Override
    public boolean hasLimit() {
        // Any nonzero limit counts, including a negative one.
        return AppSettings.getInstance(this).getLimit() != 0;
    }

    @Override
    public void onPlayDuration(long recordId, int playDuration) {
        Record record = RecordDao.getInstance().findRecordById(this, recordId);
        // An unknown id is ignored, so nothing is stored and no event is posted.
        if (record == null) {
            return;
        }
        record.setAttributes(playDuration);
        record.setEnabled(true);
        RecordDao.getInstance().updateRecordContent(this, record);
        // The event carries the record's length and the just-stored duration, read back through
        // getAttributes.
        EventBus.getDefault().post(new RecordUpdateEvent(record.getLength(), record.getAttributes()));
    }

    @Override
    public void onPlayerOpened() {
    }

    @Override
    public boolean onRecordExit(long recordId, String action) {
        Record record = RecordDao.getInstance().findRecordById(this, recordId);
        if (record == null) {
            return false;
        }
        ReportHelper.reportSevenChunks(this, record.getName(), record.getCover(), action);
        if (record.isStarred()) {
            return false;
        }
        ProgressDialogHelper.showProgress(this, getString(StringIds.converting), false);
        // FFmpeg.execute blocks until the remux ends, so it runs off the UI thread. The record is
        // captured by the lambda and modified there.
        BackgroundExecutor.getInstance().execute(() -> convertToMp4(record));
        return true;
    }

    private void convertToMp4(Record record) {
        int dotIndex;
        boolean success = false;
        String absolutePath = record.getAbsolutePath2(this);
        // For example, "/d/clip.ts" gives "/d/clip_f_.mp4", and "/d/clip" with no dot gives the
        // same output name; only a dot in the file name counts ("/d.x/clip" has none).
        int lastIndex = absolutePath.lastIndexOf(".");
        // A dot before the last slash belongs to a directory name, not the file name. Such a path
        // is treated as having no extension.
        if (lastIndex < absolutePath.lastIndexOf('/')) {
            lastIndex = -1;
        }
        if (lastIndex < 0) {
            dotIndex = absolutePath.length();
        } else {
            dotIndex = lastIndex;
        }
        String mp4File = absolutePath.substring(0, dotIndex) + "_f_.mp4";

        // Remux into MP4 without re-encoding; a file without an extension is read as MPEG-TS
        String[] command;
        if (lastIndex < 0) {
            command = new String[]{"-y", "-f", "mpegts", "-i", absolutePath, "-c", "copy", mp4File};
        } else {
            command = new String[]{"-y", "-i", absolutePath, "-c", "copy", mp4File};
        }

        try {
            // An exit code of 0 is success. The -y flag in both commands lets an existing output
            // file of the same name be overwritten.
            int rc = FFmpeg.execute(command);
            if (rc == 0) {
                // The record is renamed to the MP4 name and its key updated before the source file
                // is deleted. A failed delete leaves the old file on disk but does not change the
                // result.
                String mp4Name = mp4File.substring(mp4File.lastIndexOf('/') + 1);
                record.setFileName(mp4Name);
                RecordDao.getInstance().updateRecordKey(this, record);
                File source = new File(absolutePath);
                source.delete();
                success = true;
                converted = true;
                EventBus.getDefault().post(new RecordEditEvent(record));
            } else {
                File failed = new File(mp4File);
                // A nonzero exit code removes any partial output. The record keeps its original
                // file name.
                failed.delete();
            }
        } catch (Throwable t) {
            // Any exception or error ends here with success still false. Execution then continues
            // to star the record.
            t.printStackTrace();
        }

        record.setStarred(true);
        RecordDao.getInstance().updateRecordContent(this, record);

        // The local success variable is reassigned, so an effectively final copy is needed for the
        // lambda.
        boolean result = success;
        runOnUiThread(() -> showResultAndFinish(result));
    }

    private void showResultAndFinish(boolean success) {
        ProgressDialogHelper.dismissProgressQuietly(this);
        String message = getString(success ? StringIds.convertSuccess : StringIds.convertFailed);
        ToastUtil.showToast(this, message, Toast.LENGTH_LONG);
        // The activity only closes after success. After a failure the user stays in the player
        // with the failure toast.
        if (success) {
            finish();
        }
    }
}
