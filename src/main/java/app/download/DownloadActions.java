/*
 * Static helpers that link stored download records to the FileDownloader engine, the record
 * database and the screens that show files. Deleting a record goes through removeDownload, which
 * stops the engine task, deletes the file and clears the notification and per-path caches. The
 * database row and any leftover thumbnail or .ts file are then removed on BackgroundExecutor.
 * Enqueuing saves a new record on a background thread and either hands it to
 * NotificationDispatcher or writes an inline data image straight to disk. Opening a record first
 * passes PermissionHelper's storage check, then picks a player, an image viewer or a chooser from
 * the record's state.
 */
package app.download;

import com.liulishuo.filedownloader.FileDownloader;

import app.download2.BackgroundExecutor;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import app.adloader.AdFlags;
import app.adloader.AdHolder;
import app.ads.BannerAdManager;
import app.ads.BannerAdSlot;
import app.ads.NativeAdManager;
import app.ads.NativeAdSlot;
import app.log.AppLogger;
import app.promo.MusicPromoDialog;
import app.records.RecordDao;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.StringIds;
import app.util.AppConfig;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.CommonUtils;
import app.util.DownloadHelper;
import app.util.DownloadTask;
import app.util.FileUtils;
import app.util.LinkOpener;
import app.util.MimeTypes;
import app.util.PinnedList;
import app.util.RecordHelper;
import app.util.ReportHelper;
import app.util.SpeedTracker;
import app.util.ToastUtil;
import app.util.UrlClassifier;
import app.util.WakeLockTaskManager;

import messages.RecordAddedEvent;
import events.RecordRemovedEvent;

import org.greenrobot.eventbus.EventBus;

import app.widget.Toaster;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.supprot.design.widgit.vo.Record;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.view.menu.PlaylistItem;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.RateFileLife;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tabs.HostActivity;

import video.downloader.videodownloader.activity.AllPlayerActivity;
import video.downloader.videodownloader.activity.MainTabsActivity;
import video.downloader.videodownloader.five.activity.ImagePreActivity;

public class DownloadActions extends AppUtils {

    // ── Record deletion ─────────────────────────────────────────────────

    public static void deleteRecord(Context context, Record record) {
        // The false flag only reaches the RecordRemovedEvent; the record's file is still removed
        // by removeDownload.
        deleteRecordWithFiles(context, record, false);
    }

    /**
     * Engine and file cleanup for the record's cover url and path is started first, and the
     * database delete is queued on BackgroundExecutor after it. The caller returns before either
     * job finishes, and the wake lock is released on the calling thread without waiting for them.
     */
    public static void deleteRecordWithFiles(Context context, Record record, boolean deleteFile) {
        removeDownload(context, record.getCover(), record.getAbsolutePath2(context));
        BackgroundExecutor.getInstance().execute(() -> deleteRecordFiles(context, record, deleteFile));
        WakeLockTaskManager.getInstance().releaseWakeLock(context);
    }

    /**
     * File deletion runs on BackgroundExecutor, while the pinned id, the delayed notification
     * cancel and the per-path entries in UrlClassifier, SpeedTracker and DownloadTask are handled
     * from here. Every id comes from FileDownloadUtils.generateId, which gives the same value for
     * the same url and path pair.
     */
    public static void removeDownload(final Context context, final String url, final String path) {
        BackgroundExecutor.getInstance().execute(() -> deleteFiles(url, path, context));

        PinnedList.getInstance(context).removeId(context, FileDownloadUtils.generateId(url, path));
        PinnedList.getInstance(context).removeId(context, FileDownloadUtils.generateId(url, path));

        // Removes the task's notification after a one-second delay, once the cleared task has stopped
        Observable.just(1)
                .delay(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override public void onCompleted() {}
                    @Override public void onNext(Integer integer) {
                        DownloadNotificationManager.getInstance()
                                .cancelNotification(context, FileDownloadUtils.generateId(url, path));
                    }
                    @Override public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        UrlClassifier.removeFromCache(context, path);
        SpeedTracker.removeEntry(path);
        DownloadTask.clearBackoff(path);
    }

    /**
     * The value from getLength is the database id for both the delete and the RecordRemovedEvent;
     * alsoDeleteFile is only carried in that event. The cache thumbnail and .ts cleanup run only
     * when getIndex is not 2, the SDK is R or later, and the record is visible or has content.
     */
    private static void deleteRecordFiles(Context context, Record record, boolean alsoDeleteFile) {
        RecordDao.getInstance().deleteRecord(context, record.getLength());
        EventBus.getDefault().post(new RecordRemovedEvent(record.getLength(), alsoDeleteFile));
        if (record.getIndex() != 2
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && (record.isVisible() || !TextUtils.isEmpty(record.getContent()))) {
            File thumbnail = new File(FileUtils.getCacheDirPath(context), record.getFileName());
            if (thumbnail.exists()) thumbnail.delete();
            if (!TextUtils.isEmpty(record.getContent())) {
                // String.replace swaps every ".mp4" in the path, so /dl/clip.mp4 becomes
                // /dl/clip.ts.
                String tsPath = record.getAbsolutePath2(context).replace(".mp4", ".ts");
                File tsFile = new File(tsPath);
                if (tsFile.exists()) tsFile.delete();
            }
        }
    }

    /**
     * The engine's task for this id and path is cleared first. Then only one file is removed: the
     * finished file at path, followed by a media scan request for it, or, if that file is absent,
     * the engine's temp file for the path. The wake-lock task keyed by path is removed in both
     * cases.
     */
    private static void deleteFiles(String url, String path, Context context) {
        FileDownloader.getImpl().clear(FileDownloadUtils.generateId(url, path), path);
        File thumbnail = new File(path);
        if (thumbnail.exists()) {
            thumbnail.delete();
            AppUtils.scanMediaFile(context, thumbnail.getAbsolutePath());
        } else {
            File videoFile = new File(FileDownloadUtils.getTempPath(path));
            if (videoFile.exists()) videoFile.delete();
        }
        WakeLockTaskManager.getInstance().removeTask(path);
    }

    // ── Resume ──────────────────────────────────────────────────────────

    /**
     * Dispatches every record whose download status is not -3, -1 or 0.
     * Also hands the records to RecordHelper if in HostActivity.
     */
    private static void resumeUnfinishedSync(Context context, Handler handler) {
        // Runs on BackgroundExecutor after resumeUnfinished has bound the engine service. Each
        // record's status is looked up by its cover url and absolute path, the same pair
        // removeDownload uses.
        ArrayList<Record> records = RecordDao.getInstance().listAllRecords(context);
        for (Record record : records) {
            byte status = FileDownloader.getImpl().getStatus(record.getCover(), record.getAbsolutePath2(context));
            if (status != -3 && status != -1 && status != 0) {
                NotificationDispatcher.getInstance().startDownload(context, record);
            }
        }
        // RecordHelper gets the full list, including records that were not dispatched.
        if (context instanceof HostActivity) {
            RecordHelper.scheduleRecentRecords(context, records, handler);
        }
    }

    // ── Enqueue new download ────────────────────────────────────────────

    private static void saveRecord(Record record, Context context) {
        // Deduplicate file name
        record.setFileName(DownloadHelper.makeUniqueFileName(context, record.getFileName()));
        // Persist
        long id = RecordDao.getInstance().insertRecord(context, record);
        // The event is posted right after the insert, and setLength then stores the returned row
        // id on the same record object the event carries.
        EventBus.getDefault().post(new RecordAddedEvent(record));
        record.setLength(id);

        // Handle inline base64 image
        if (record.getCover().startsWith("data:image") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // java.util.Base64 is only available from API 26 (O), hence the SDK check; on older
            // versions a data URI goes to startDownload like any url. The payload starts after the
            // first comma: for data:image/png;base64,AAAA, indexOf returns 21, commaIdx is 22 and
            // the decoded text is AAAA. With no comma, indexOf returns -1, commaIdx becomes 0 and
            // the whole string is decoded, which throws and is caught below.
            try {
                int commaIdx = record.getCover().indexOf(",") + 1;
                String data = record.getCover().substring(commaIdx);
                byte[] imageBytes = Base64.getDecoder().decode(data);
                try (FileOutputStream fos = new FileOutputStream(record.getLocalFile(context))) {
                    fos.write(imageBytes);
                }
                // The record gets index 2 both in memory and in the database, and no download is
                // dispatched for it. Because of that index, deleteRecordFiles later skips its
                // thumbnail and .ts cleanup.
                record.setIndex(2);
                RecordDao.getInstance().updateStatusAndTime(context, record.getLength(), 2);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            NotificationDispatcher.getInstance().startDownload(context, record);
        }
    }

    // ── Open / play record ──────────────────────────────────────────────

    /**
     * Open a single record without playlist context.
     */
    public static void openRecord(final Activity activity, final Record record) {
        openRecordWithPermission(activity, record, null);
    }

    /**
     * When checkStoragePermission returns true, the record opens at once. Otherwise the callback
     * is stored in PermissionHelper and opens the record only if a later granted storage result
     * reaches PermissionHelper.onRequestPermissionsResult. A null playlist opens the record alone.
     */
    public static void openRecordWithPermission(final Activity activity, final Record record, final List<Record> playlist) {
        if (PermissionHelper.checkStoragePermission(activity, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                openPlayerOrFile(activity, record, playlist);
            }
        })) {
            openPlayerOrFile(activity, record, playlist);
        }
    }

    /**
     * The state picks the target: 2 starts AllPlayerActivity with a playlist, 3 starts
     * ImagePreActivity, 4 leads to audio or a promo, and 6, 7 and 100 open a chooser. Any other
     * state does nothing, apart from the enable step.
     */
    private static void openPlayerOrFile(Context context, Record record, List<Record> playlist) {
        // Auto-enable record
        if (!record.isEnabled()) {
            record.setEnabled(true);
            RecordDao.getInstance().updateRecordContent(context, record);
        }
        switch (record.getState()) {
            case 2:
                // Open in video player
                int startIndex = 0;
                ArrayList<PlaylistItem> playItems = new ArrayList<>();
                if (playlist != null && !playlist.isEmpty()) {
                    // Only state-2 records of the playlist become items. idx counts the items
                    // actually added, so startIndex is the opened record's position in playItems.
                    // If the opened record is not in the list, startIndex stays 0.
                    int idx = 0;
                    for (int i = 0; i < playlist.size(); i++) {
                        Record r = playlist.get(i);
                        if (r.getState() == 2) {
                            PlaylistItem item = new PlaylistItem();
                            item.name = r.getFileName();
                            item.path = r.getAbsolutePath2(context);
                            item.duration = r.getTimestamp();
                            if (r.getLength() == record.getLength()) {
                                startIndex = idx;
                            }
                            item.pageUrl = r.getName();
                            // When attributes is below 100, resumePosition is that percentage of the timestamp:
                            // timestamp 60000 with attributes 40 gives 24000. Multiplying first
                            // keeps precision under integer division.
                            if (r.getAttributes() < 100) {
                                item.resumePosition = r.getTimestamp() * r.getAttributes() / 100L;
                            }
                            item.recordId = r.getLength();
                            item.playerSetting = AppConfig.getPlayerSetting(context);
                            // The list is capped at 35 items, but the opened record is always
                            // added. Example: with 50 playable records and the opened one 41st,
                            // the first 35 are added and records 36 to 40 are skipped. The opened
                            // record then becomes item 35, startIndex is 35, and all later records
                            // are skipped.
                            if (playItems.size() < 35 || r.getLength() == record.getLength()) {
                                playItems.add(item);
                                idx++;
                            }
                        }
                    }
                } else {
                    // Without a playlist, a single item is built the same way and startIndex stays
                    // 0.
                    PlaylistItem item = new PlaylistItem();
                    item.name = record.getFileName();
                    item.path = record.getAbsolutePath2(context);
                    item.duration = record.getTimestamp();
                    if (record.getAttributes() < 100) {
                        item.resumePosition = record.getTimestamp() * record.getAttributes() / 100L;
                    }
                    item.pageUrl = record.getName();
                    item.recordId = record.getLength();
                    item.playerSetting = AppConfig.getPlayerSetting(context);
                    playItems.add(item);
                }
                // The extra keys have to match the ones AllPlayerActivity reads; they carry the
                // file name, the item list and the start index.
                Intent playerIntent = new Intent(context, AllPlayerActivity.class);
                playerIntent.putExtra("nfm4Tugj", record.getFileName());
                playerIntent.putParcelableArrayListExtra("hyfaY85R", playItems);
                playerIntent.putExtra("usk31vfX", startIndex);
                context.startActivity(playerIntent);
                // fileOpened is set only in the player and image branches; the audio and chooser
                // branches leave it unchanged.
                RateFileLife.fileOpened = true;
                break;

            case 3:
                // Open in image preview
                Intent imgIntent = new Intent(context, ImagePreActivity.class);
                imgIntent.putExtra("record", record);
                context.startActivity(imgIntent);
                RateFileLife.fileOpened = true;
                break;

            case 4:
                // Audio: check if music promo eligible
                if (AppSettings.getInstance(context).getSortOrder() < 3
                        && !AppUtils.isPackageInstalled(context, "musicplayer.musicapps.music.mp3player")
                        && AppSettings.getInstance(context).getLimit() == 0
                        && LinkOpener.isFlagged(context)) {
                    // The promo shows only while getSortOrder is below 3 and the other checks
                    // hold, and each showing raises the counter by one. Starting from 0, it
                    // appears on at most three audio opens, after which openAudio is used. This
                    // branch does not call openAudio itself.
                    new MusicPromoDialog().showMusicPromo(context, record);
                    AppSettings.getInstance(context).setSortOrder(
                            AppSettings.getInstance(context).getSortOrder() + 1);
                    AppSettings.getInstance(context).save(context);
                } else {
                    openAudio(context, record);
                }
                break;

            case 6:
            case 7:
            case 100:
                // Failures while building or starting the intent are logged through AppLogger and
                // printed, and the method returns normally.
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // The read grant lets the chosen app read the file URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // NEW_TASK lets the chooser start even when the context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    File localFile = record.getLocalFile(context);
                    Uri uri = AppUtils.getFileUri(context, localFile, "all.video.downloader.allvideodownloader");
                    String mime = MimeTypes.getInstance().getMimeType(context, localFile.getPath(), record.getState());
                    intent.setDataAndType(uri, mime);
                    context.startActivity(Intent.createChooser(intent, context.getString(StringIds.chooserTitle)));
                } catch (Exception e) {
                    AppLogger.getInstance().logException(context, e);
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    public static void openAudio(Context context, Record record) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            File localFile = record.getLocalFile(context);
            Uri uri = AppUtils.getFileUri(context, localFile, "all.video.downloader.allvideodownloader");
            intent.setDataAndType(uri, "audio/*");
            context.startActivity(Intent.createChooser(intent, context.getString(StringIds.chooserTitle)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openInMainTabs(Context context, String url) {
        if (TextUtils.isEmpty(url)) return;
        Intent intent = new Intent(context, MainTabsActivity.class);
        // REORDER_TO_FRONT brings an existing MainTabsActivity forward instead of a second one being
        // stacked. A null or empty url is ignored.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The url is passed as the intent data with a text/html type.
        intent.setDataAndType(Uri.parse(url), "text/html");
        context.startActivity(intent);
    }

    /**
     * Unlike resumeUnfinished, this does not bind the engine service before reading statuses. It
     * also skips status -2, so a record in that status is not dispatched here, although
     * resumeUnfinishedSync would dispatch it. Records are read and dispatched on
     * BackgroundExecutor.
     */
    public static void loadAndResume(final Context context, final Handler handler) {
        if (context == null) return;
        BackgroundExecutor.getInstance().submit(new Runnable() {
            @Override public void run() {
                ArrayList<Record> records = RecordDao.getInstance().listAllRecords(context);
                for (Record record : records) {
                    byte status = FileDownloader.getImpl().getStatus(record.getCover(), record.getAbsolutePath2(context));
                    if (status != -2 && status != -3 && status != -1 && status != 0) {
                        NotificationDispatcher.getInstance().startDownload(context, record);
                    }
                }
                if (context instanceof HostActivity) {
                    RecordHelper.scheduleRecentRecords(context, records, handler);
                }
            }
        });
    }

    /**
     * A null context returns at once. The bind callback passes the work to BackgroundExecutor, so
     * record loading and status reads run there.
     */
    public static void resumeUnfinished(final Context context, final Handler handler) {
        if (context == null) return;
        // The statuses are read from the engine's service, which is not connected yet when the app starts (every
        // status would read 0): it is connected first.
        FileDownloader.getImpl().bindService(
                () -> BackgroundExecutor.getInstance().submit(() -> resumeUnfinishedSync(context, handler)));
    }

    /**
     * Each of the two slot holders and the two managers has its view removed before it is released
     * with the activity. The AdFlags flag is reset between the banner holder and the banner
     * manager.
     */
    public static void clearPlayerCaches(Activity activity) {
        AdHolder nativeHolder = NativeAdSlot.holder;
        nativeHolder.removeView();
        nativeHolder.release(activity);
        NativeAdManager.getInstance().removeView();
        NativeAdManager.getInstance().release(activity);
        AdHolder bannerHolder = BannerAdSlot.holder;
        bannerHolder.removeView();
        bannerHolder.release(activity);
        AdFlags.getInstance().resetFlag();
        BannerAdManager.getInstance().removeView();
        BannerAdManager.getInstance().release(activity);
    }

    // ── Misc ────────────────────────────────────────────────────────────

    public static void showDefaultToast(Context context) {
        showToast(context, false);
    }

    /**
     * The flag changes placement only, not duration: true moves the toast to the top centre, 82 dp
     * down as converted by CommonUtils.dpToPx. If building or showing the custom toast throws,
     * ToastUtil shows the same text as a plain long toast.
     */
    public static void showToast(Context context, boolean longDuration) {
        try {
            Toast toast = Toaster.makeText(
                    context.getApplicationContext(),
                    context.getString(StringIds.toastText),
                    ContextCompat.getDrawable(context, DrawableIds.toastIcon),
                    context.getResources().getColor(ColorIds.toastColor),
                    1, true, true);
            if (longDuration) {
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, CommonUtils.dpToPx(82.0F));
            }
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(context, context.getString(StringIds.toastText), Toast.LENGTH_LONG);
        }
    }

    /**
     * Saving and dispatch run on BackgroundExecutor, while both reports run at once on the
     * caller's thread. The reports may therefore see the record before saveRecord has given it a
     * unique file name and an id.
     */
    public static void enqueueDownload(Context context, Record record) {
        BackgroundExecutor.getInstance().execute(() -> saveRecord(record, context));
        ReportHelper.reportRecord(context, record, 0);
        ReportHelper.recordEvent(context, "goto_download_queue", String.valueOf(record.getState()));
    }
}
