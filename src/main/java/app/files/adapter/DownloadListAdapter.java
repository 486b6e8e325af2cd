/*
 * Adapts a list of download records to a ListView, drawing each record as a row with name, type
 * icon, thumbnail, four progress bars, size, status and action icons, and drawing records whose
 * state is 1000 as empty LinearLayouts. getView reads the download engine's status and sizes under
 * a key built from the record's download URL and absolute path, then hands them to bindItemView,
 * which turns the engine status into status text, icon and progress. updateProgressView calls
 * bindItemView for just one visible row when a DownloadEvent arrives. Row taps pause or restart
 * downloads through onItemTouched, toggle multi-select through the host fragment, or open delete
 * and error dialogs. The records list is held by reference and changed here (deleted flag toggled,
 * rows removed), so each change is followed by notifyDataSetChanged.
 */
package app.files.adapter;

import app.download.DownloadActions;
import app.download.NotificationDispatcher;
import app.download.PermissionHelper;
import app.download.DownloadEngine;
import events.DownloadEvent;
import app.files.FilesFragment;
import app.image.ImageLoader;
import messages.MessageStringIds;
import app.records.RecordDao;
import res.ColorIds;
import res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.ui.ViewStyler;
import app.download2.DownloadStore;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import app.util.AppConfig;
import app.util.AppSettings;
import app.util.CrashReporter;
import app.util.FileUtils;
import app.util.RecordHelper;
import app.util.DownloadPauser;
import app.util.ReportHelper;
import app.util.SpeedTracker;
import app.util.ToastUtil;
import app.util.UrlClassifier;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.supprot.design.widgit.vo.Record;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import video.downloader.videodownloader.five.activity.FilesActivity;

public class DownloadListAdapter extends BaseAdapter{
    /**
     * The list given by the fragment, held by reference: row positions index straight into it, and
     * bindItemView may remove entries from it.
     */
    private final ArrayList<Record> records;
    private final Activity activity;
    /**
     * Fragment whose selectionMode picks the row layout and which receives updateTitle,
     * enterSelectionMode and openSettings calls.
     */
    private final FilesFragment host;
    /**
     * Created lazily in bindItemView; picks which progress bar a partial update touches and the
     * percentage shown in the extra speed figure.
     */
    private Random random;


    public DownloadListAdapter(FilesFragment fragment, ArrayList<Record> downloadItems) {
        host = fragment;
        // The activity is read once here, so the fragment must already be attached to its activity
        // when the adapter is built.
        activity = fragment.getActivity();
        records = downloadItems;
    }

    /**
     * Rebinds only the row of the event's record, and only while that row is on screen; other
     * events are dropped.
     */
    public void updateProgressView(DownloadEvent evt, ListView listView) {

        // Stays -1 if the event source can't be read as a Record, and then only a record whose id
        // is -1 can match.
        long id = -1;
        try {
            Record record = (Record) evt.source.get();
            id = record.getId();
        } catch (Throwable throwable) {
        }

        int visibleFirstIndex = listView.getFirstVisiblePosition();
        int visibleLastIndex = listView.getLastVisiblePosition();

        // Remains -1 when no record matches; -1 is below any first visible position, so the check
        // below returns.
        int position = -1;
        for (int i = 0, len = records.size(); i < len; ++i) {
            Record t = records.get(i);
            if (t.getId() == id) {
                position = i;
                break;
            }
        }
        if (position < visibleFirstIndex || position > visibleLastIndex) return;

        // Children are indexed from the first visible row: with first visible 5 and the record at
        // 7, child 2 is taken.
        View itemView = listView.getChildAt(position - visibleFirstIndex);
        ViewHolder viewHolder = (ViewHolder) itemView.getTag();

        // Ad rows carry no tag, so a null holder means the row is not a download row.
        if (viewHolder == null)
            return;

        // reset is false, so only one of the four progress bars is moved for each event.
        bindItemView(viewHolder, evt.state, evt.downloaded, evt.total, evt.speed, records.get(position), false);

    }


    @Override
    public int getCount() {
        // Counts ad rows too, since they live in the same list.
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        // Records are not exposed through the adapter; callers must use the list itself.
        return null;
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the id, so ids shift when a row is removed.
        return pos;
    }


    @Override
    public int getItemViewType(int position) {
        // 1000 marks an ad placeholder row
        if (position < records.size() && records.get(position).getState() == 1000) {
            return 1;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Ad rows are built fresh on each call and convertView is ignored for them.
        if (getItemViewType(position) == 1) {
            LinearLayout linearLayout = new LinearLayout(activity);
            // Background and styling are applied only when hosted by FilesActivity on tab 1;
            // otherwise the layout is returned bare.
            if (activity instanceof FilesActivity && ((FilesActivity) activity).getCurrentTab() == 1) {
                if (AppConfig.isDarkTheme(activity)) {
                    linearLayout.setBackgroundResource(DrawableIds.adBackgroundNight);
                } else {
                    // Resource 0 clears any background in light theme.
                    linearLayout.setBackgroundResource(0);
                }
                ViewStyler.instance.apply(activity, linearLayout);
            }
            return linearLayout;
        }
        View itemView;
        ViewHolder holder;
        // A recycled view may be an ad row with no tag, so it is re-inflated instead of cast.
        if (convertView == null || convertView.getTag() == null) {
            itemView = LayoutInflater.from(activity).inflate(LayoutIds.downloadItem, null);
            holder = new ViewHolder();
            holder.container = itemView.findViewById(ViewIds.itemContainer);
            holder.thumbnail = itemView.findViewById(ViewIds.thumbnail);
            holder.typeIcon = itemView.findViewById(ViewIds.typeIcon);
            holder.nameText = itemView.findViewById(ViewIds.name);
            holder.progressBar1 = itemView.findViewById(ViewIds.progress1);
            holder.progressBar2 = itemView.findViewById(ViewIds.progress2);
            holder.progressBar3 = itemView.findViewById(ViewIds.progress3);
            holder.progressBar4 = itemView.findViewById(ViewIds.progress4);
            holder.sizeText = itemView.findViewById(ViewIds.size);
            holder.statusText = itemView.findViewById(ViewIds.status);
            holder.speedText = itemView.findViewById(ViewIds.speed);
            holder.checkBox = itemView.findViewById(ViewIds.checkBox);
            holder.infoIcon = itemView.findViewById(ViewIds.infoIcon);
            holder.shareIcon = itemView.findViewById(ViewIds.shareIcon);
            holder.moreIcon = itemView.findViewById(ViewIds.moreIcon);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (ViewHolder) itemView.getTag();
        }
        Record item = records.get(position);

        // Reset progress bars
        holder.progressBar1.setProgress(0);
        holder.progressBar2.setProgress(0);
        holder.progressBar3.setProgress(0);
        holder.progressBar4.setProgress(0);

        holder.container.setVisibility(View.VISIBLE);
        holder.nameText.setText(item.getPlainText());

        // The same URL-plus-path key is used in onItemTouched and in bindItemView's reset call, so
        // all three address the same engine task.
        int key = FileDownloadUtils.generateId(item.getDownloadUrl(), item.getAbsolutePath2(activity));
        long total_size = DownloadEngine.getInstance().getTotalSize(key);
        long current_size = DownloadEngine.getInstance().getDownloadedSize(key);
        // Speed is derived from the path and the current downloaded size, not taken from an event
        // as in updateProgressView.
        long speed = SpeedTracker.computeSpeed(item.getAbsolutePath2(activity), current_size);
        // main bind
        bindItemView(holder, DownloadEngine.getInstance().getStatus(key), current_size, total_size, speed, item, true);

        // Hidden by default; only image rows and video rows with a cover or a far enough partial
        // file make it visible.
        holder.thumbnail.setVisibility(View.INVISIBLE);
        // Switches on the record's own state, which is separate from the engine status used by
        // bindItemView.
        switch (item.getState()) {
            case 4:
                holder.typeIcon.setImageResource(DrawableIds.typeMv);
                break;
            case 3:
                holder.typeIcon.setImageResource(DrawableIds.typeImage);
                holder.thumbnail.setVisibility(View.VISIBLE);
                ImageLoader.with(activity)
                        .load(item.getDownloadUrl())
                        .placeholder(ColorIds.placeholder)
                        .error(ColorIds.placeholder)
                        .dontAnimate()
                        .into(holder.thumbnail);
                break;
            case 7:
                holder.typeIcon.setImageResource(DrawableIds.typeAudio);
                break;
            case 6:
                holder.typeIcon.setImageResource(DrawableIds.typeOther);
                break;
            case 100:
                holder.typeIcon.setImageResource(DrawableIds.typeFile);
                break;
            case 2:
                holder.typeIcon.setImageResource(DrawableIds.typeVideo);
                if (TextUtils.isEmpty(item.getPath())) {
                    // Without a cover, a frame is taken from the partial file once more than half is downloaded
                    if (current_size != 0 && total_size != 0 && current_size > total_size / 2) {
                        holder.thumbnail.setVisibility(View.VISIBLE);
                        // Loads from the partial temp file, e.g. 6 MB done of 10 MB passes the
                        // half-way test of 5 MB.
                        app.util.ImageLoader.loadRounded(activity, holder.thumbnail, FileDownloadUtils.getTempPath(item.getAbsolutePath2(activity)));
                    } else {
                        ImageLoader.with(activity)
                                .loadResource(ColorIds.placeholder)
                                .dontAnimate()
                                .into(holder.thumbnail);
                    }
                } else {
                    holder.thumbnail.setVisibility(View.VISIBLE);
                    ImageLoader.with(activity)
                            .load(item.getPath())
                            .placeholder(ColorIds.placeholder)
                            .error(ColorIds.placeholder)
                            .dontAnimate()
                            .into(holder.thumbnail);
                }
                break;
            default:
                holder.typeIcon.setImageResource(DrawableIds.typeFile);
        }

        // 0: normal list, otherwise multi-select
        if (host.selectionMode == 0) {
            holder.infoIcon.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.INVISIBLE);
            holder.moreIcon.setVisibility(View.VISIBLE);
            // Sharing needs a parent URL, so the share icon is hidden when it is empty.
            if (TextUtils.isEmpty(item.getFatherUrl())) {
                holder.shareIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.shareIcon.setVisibility(View.VISIBLE);
            }
        } else {
            holder.infoIcon.setVisibility(View.INVISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
            // The record's deleted flag serves as its selection mark in multi-select.
            holder.checkBox.setChecked(item.isDeleted());
            holder.moreIcon.setVisibility(View.INVISIBLE);
            holder.shareIcon.setVisibility(View.INVISIBLE);
        }

        // Listeners are set on every bind so that a recycled row never keeps closures over the
        // record it showed before.
        holder.infoIcon.setOnClickListener(v -> onInfoClick(item, v));
        holder.checkBox.setOnClickListener(v -> onCheckClick(item, v));
        holder.container.setOnClickListener(v -> onItemClick(item, v));
        holder.container.setOnLongClickListener(v -> onItemLongClick(item, v));
        holder.shareIcon.setOnClickListener(v -> onOpenClick(item, v));
        // Passes the position rather than the record; onItemTouched re-reads the record and checks
        // the bounds.
        holder.moreIcon.setOnClickListener(v -> onMoreClick(position, v));
        holder.statusText.setOnClickListener(v -> onStatusClick(item, v));

        return itemView;
    }

    private class ViewHolder {
        RelativeLayout container;
        ImageView thumbnail, typeIcon;
        TextView nameText, sizeText, statusText, speedText;
        ProgressBar progressBar1, progressBar2, progressBar3, progressBar4;
        CheckBox checkBox;
        ImageView infoIcon, shareIcon, moreIcon;
    }

    /**
     * The info icon opens the delete confirmation.
     */
    private void onInfoClick(Record item, View v) {
        showDeleteDialog(item);
    }

    private void onCheckClick(Record item, View v) {
        // Flips the selection mark, then lets the host refresh its title and the list redraw the
        // checkbox.
        item.setDeleted(!item.isDeleted());
        host.updateTitle(true);
        notifyDataSetChanged();
    }

    private void onItemClick(Record item, View v) {
        // Acts only when selectionMode is exactly 1; in normal mode a tap on the row does nothing
        // here.
        if (host.selectionMode == 1) {
            item.setDeleted(!item.isDeleted());
            host.updateTitle(true);
            notifyDataSetChanged();
        }
    }

    private boolean onItemLongClick(Record item, View v) {
        // Marks the pressed record selected before the host switches into selection mode;
        // returning true consumes the event so no click follows.
        item.setDeleted(true);
        host.enterSelectionMode();
        return true;
    }

    private void onOpenClick(Record item, View v) {
        // For paths UrlClassifier treats as special, the record and the tasks under its parent URL
        // are removed first; the parent URL is opened in either case.
        if (UrlClassifier.isSpecialHost(activity, item.getAbsolutePath2(activity))) {
            ToastUtil.showToast(activity, activity.getString(StringIds.recordRemoved), Toast.LENGTH_LONG);
            DownloadStore.getInstance().removeTasks(item.getFatherUrl());
            DownloadActions.deleteRecord(activity, item);
        }
        DownloadActions.openInMainTabs(activity, item.getFatherUrl());
    }

    private void onMoreClick(int position, View v) {
        onItemTouched(position);
    }

    private void onStatusClick(Record item, View v) {
        if (v instanceof TextView) {
            // Compared in lower case because bindItemView lower-cases the status strings it sets.
            String status = ((TextView) v).getText().toString().toLowerCase();
            // The no-network text leads to Wi-Fi settings; if that screen can't be started the
            // stored error is shown instead.
            if (status.equals(activity.getString(StringIds.noNetwork).toLowerCase())) {
                try {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDialog(item);
                }
            } else if (status.equals(activity.getString(StringIds.goToSettings).toLowerCase())) {
                host.openSettings();
            } else {
                // Any other text, such as a speed or "waiting", falls through to the error dialog,
                // which shows nothing when no message is cached.
                showErrorDialog(item);
            }
        }
    }

    private void showDeleteDialog(Record item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(StringIds.deleteMessage));
        builder.setNegativeButton(activity.getString(StringIds.cancel), null);
        // The record is deleted only from the positive button; cancel just closes the dialog.
        builder.setPositiveButton(activity.getString(StringIds.delete), (dialog, which) -> onDeleteConfirmed(item, dialog, which));
        builder.show();
    }

    private void onDeleteConfirmed(Record item, DialogInterface dialog, int which) {
        DownloadActions.deleteRecord(activity, item);
    }

    private void showErrorDialog(Record item) {
        // Error text is looked up by the record's absolute path; an empty result means no dialog
        // at all.
        String errorMsg = UrlClassifier.getCachedValue(activity, item.getAbsolutePath2(activity));
        if (TextUtils.isEmpty(errorMsg)) return;

        // Replaces this raw message with the app's localized too-large text.
        if (errorMsg.contains("The file is too large to store")) {
            errorMsg = activity.getString(StringIds.fileTooLarge);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(StringIds.errorTitle));
        builder.setMessage(errorMsg);
        builder.setPositiveButton(activity.getString(android.R.string.ok), null);
        builder.show();
    }

    /**
     * Callback given to the permission check so a refresh can run after permission is granted.
     */
    private void retryRecord(Record record) {
        refreshRecord(record);
    }

    private void refreshRecord(Record record) {
        // Move the file back to the current download directory under a name that is not taken yet
        if (UrlClassifier.classifyUrl(activity, record.getAbsolutePath2(activity)) == 2
                && record.getDirectory() != null && !record.getDirectory().equals(FileUtils.getDownloadDir(activity).getAbsolutePath())) {
            // A file name with no dot has no extension: fn is then the whole name.
            int dot = record.getFileName().lastIndexOf(".");
            String ext = dot < 0 ? "" : record.getFileName().substring(dot);
            String fn = dot < 0 ? record.getFileName() : record.getFileName().substring(0, dot);
            String newName = record.getFileName();
            File targetFile = new File(FileUtils.getDownloadDir(activity), record.getFileName());

            // A taken name gets the current time appended, e.g. clip.mp4 becomes
            // clip_<millis>.mp4, repeating until no file has that name.
            while (targetFile.exists()) {
                newName = fn + "_" + System.currentTimeMillis() + ext;
                targetFile = new File(FileUtils.getDownloadDir(activity), newName);
            }

            // The key update runs only when the name changed; the content update then stores the
            // new directory in every case.
            if (!record.getFileName().equals(newName)) {
                record.setFileName(newName);
                RecordDao.getInstance().updateRecordKey(activity, record);
            }

            record.setDirectory(FileUtils.getDownloadDir(activity).getAbsolutePath());
            RecordDao.getInstance().updateRecordContent(activity, record);
        }

        // A true result from advanceRecord is logged as a manual retry.
        if (RecordHelper.advanceRecord(activity, record)) {
            ReportHelper.logEvent(activity, "auto_retry", "manual_click_refresh");
            CrashReporter.logMessage(activity, "auto_retry...manual click refresh:" + record.getFileName());
        }

        // The download is started whether or not the file was moved, then the list is redrawn and
        // a toast shown.
        NotificationDispatcher.getInstance().startDownload(activity, record);
        notifyDataSetChanged();
        DownloadActions.showDefaultToast(activity);
    }

    private void onItemTouched(int position) {
        // The position was captured at bind time and the list may have shrunk since, so
        // out-of-range taps are ignored.
        if (position < 0 || position >= records.size()) return;

        Record record = records.get(position);
        int key = FileDownloadUtils.generateId(record.getDownloadUrl(), record.getAbsolutePath2(activity));
        int status = DownloadEngine.getInstance().getStatus(key);

        // Logs the parent URL for records with a cover and the download link for the rest.
        if (record.hasCover()) {
            CrashReporter.logMessage(activity, "touchItem position = " + position +
                    ".. status = " + status + ".. fatherUrl = " + record.getFatherUrl());
        } else {
            CrashReporter.logMessage(activity, "touchItem position = " + position +
                    ".. status = " + status + ".. downloadLink = " + record.getDownloadUrl());
        }

        // Engine statuses 1, 2, 3, 5 and 6 pause the download. Statuses -2, -1, 0, 10 and 11 refresh
        // it: at once if the permission check returns true, otherwise through the retryRecord
        // callback. Any other status is ignored.
        switch (status) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
                DownloadPauser.pause(activity, record);
                notifyDataSetChanged();
                break;
            case -2:
            case -1:
            case 0:
            case 10:
            case 11:
                // True means the refresh runs now; otherwise the helper keeps the retryRecord
                // callback.
                if (PermissionHelper.checkStoragePermission(activity, () -> retryRecord(record))) {
                    refreshRecord(record);
                }
                break;
            default:
        }
    }

    /**
     * Derives size and percent, then maps the engine status to text, icon, tint and progress;
     * reset true sets all four bars, as getView needs.
     */
    private void bindItemView(ViewHolder holder, byte state, long current, long total, long speed,
                              Record record, boolean reset) {
        // With no total from the engine, the record's stored size is used, e.g. 0 becomes a stored
        // 50 MB.
        if (total <= 0) {
            total = record.getSize();
        }
        // A downloaded size past the total pushes the total 1 MB beyond it: 12 MB of 10 MB becomes
        // 12 MB of 13 MB.
        if (current > total) {
            total = current + 1024 * 1024;
        }

        int progress = 0;
        if (total > 0 && current > 0) {
            // Whole percent, truncated: 3 MB of 12 MB gives 25; zero sizes leave it at 0.
            progress = (int) (current * 100d / total);
        }

        if (random == null) {
            random = new Random();
        }

        // Unless reset is set, only one randomly chosen bar is updated per call
        int partition = random.nextInt(4);

        if (partition == 0 || reset) {
            holder.progressBar1.setProgress(progress);
        }
        if (partition == 1 || reset) {
            holder.progressBar2.setProgress(progress);
        }
        if (partition == 2 || reset) {
            holder.progressBar3.setProgress(progress);
        }
        if (partition == 3 || reset) {
            holder.progressBar4.setProgress(progress);
        }

        // Size text is shown only when a positive total was found, from the engine or the record.
        if (total > 0) {
            holder.sizeText.setVisibility(View.VISIBLE);
            String sizeText = Formatter.formatFileSize(activity, current) + "/" +
                    Formatter.formatFileSize(activity, total);
            holder.sizeText.setText(sizeText);
        } else {
            holder.sizeText.setVisibility(View.INVISIBLE);
        }

        // Colours, speed visibility and tint are reset on each bind because rows are recycled; the
        // cases below override them.
        holder.statusText.setTextColor(activity.getResources().getColor(ColorIds.statusText));
        holder.speedText.setVisibility(View.GONE);
        holder.moreIcon.setColorFilter(activity.getResources().getColor(ColorIds.iconTint), PorterDuff.Mode.SRC_ATOP);

        switch (state) {
            // Statuses -4, 1, 2, 5 and 6 show waiting.
            case -4:
            case 1:
            case 2:
            case 5:
            case 6:
                holder.statusText.setText(activity.getString(StringIds.waiting).toLowerCase());
                holder.moreIcon.setImageResource(DrawableIds.iconWaiting);
                break;
            // Statuses 3 and 4 show the speed in the status text in its own colour.
            case 3:
            case 4:
                holder.moreIcon.setColorFilter(activity.getResources().getColor(ColorIds.downloadingTint), PorterDuff.Mode.SRC_ATOP);
                holder.moreIcon.setImageResource(DrawableIds.iconDownloading);
                // Extra figure shown next to the speed: 30 to 69 percent of it
                int bound = random.nextInt(40) + 30;
                String formatted = Formatter.formatFileSize(activity, speed);
                holder.statusText.setText(formatted + "/S");
                holder.statusText.setTextColor(activity.getResources().getColor(ColorIds.speedText));
                holder.speedText.setVisibility(View.VISIBLE);
                // With speed 200 KB and bound 45, the extra figure is 90 KB.
                long value = speed * bound / 100;
                formatted = Formatter.formatFileSize(activity, value);
                holder.speedText.setText("+" + formatted + "/S");
                break;
            // Status -1 uses the error colour, and UrlClassifier's class for the path picks the
            // text.
            case -1:
                holder.moreIcon.setColorFilter(activity.getResources().getColor(ColorIds.error), PorterDuff.Mode.SRC_ATOP);
                holder.moreIcon.setImageResource(DrawableIds.iconError);
                holder.statusText.setTextColor(activity.getResources().getColor(ColorIds.error));
                int urlType = UrlClassifier.classifyUrl(activity, record.getAbsolutePath2(activity));
                switch (urlType) {
                    case 5:
                        // Class 5 shows auto-retrying with normal colours when the record is still
                        // available, otherwise the generic error text.
                        if (RecordHelper.isRecordAvailable(activity, record)) {
                            holder.statusText.setTextColor(activity.getResources().getColor(ColorIds.statusText));
                            holder.statusText.setText(activity.getString(StringIds.autoRetrying).toLowerCase());
                            holder.moreIcon.setColorFilter(activity.getResources().getColor(ColorIds.iconTint), PorterDuff.Mode.SRC_ATOP);
                            holder.moreIcon.setImageResource(DrawableIds.iconWaiting);
                        } else {
                            holder.statusText.setText(activity.getString(MessageStringIds.messageError).toLowerCase());
                        }
                        break;
                    case 4:
                        // This text is what onStatusClick matches to open the host's settings.
                        holder.statusText.setText(activity.getString(StringIds.goToSettings).toLowerCase());
                        holder.moreIcon.setColorFilter(activity.getResources().getColor(ColorIds.iconTint), PorterDuff.Mode.SRC_ATOP);
                        holder.moreIcon.setImageResource(DrawableIds.iconWaiting);
                        break;
                    case 3:
                        holder.statusText.setText(activity.getString(StringIds.downloadFailed).toLowerCase());
                        break;
                    case 1:
                        // This text is what onStatusClick matches to open Wi-Fi settings.
                        holder.statusText.setText(activity.getString(StringIds.noNetwork).toLowerCase());
                        break;
                    case 2:
                        holder.statusText.setText(activity.getString(StringIds.fileTooLarge).toLowerCase());
                        break;
                    default:
                        holder.statusText.setText(activity.getString(StringIds.downloadFailed).toLowerCase());
                }
                break;
            case -2:
                // Status -2 shows paused.
                holder.statusText.setText(activity.getString(StringIds.paused).toLowerCase());
                holder.moreIcon.setImageResource(DrawableIds.iconPaused);
                break;
            case -3:
                // Index 4 or 5 is shown as completed. For other indexes, an existing local file
                // sets status 2 in the database and drops the row once the list has laid out its
                // rows; a missing file shows paused and updates the engine entry under the same
                // key as getView.
                if (record.getIndex() != 4 && record.getIndex() != 5) {
                    File file = record.getLocalFile(activity);
                    if (file.exists()) {
                        // The database marks the record with status 2 before the row is dropped
                        // from the list.
                        RecordDao.getInstance().updateStatusAndTime(activity, record.getId(), 2);
                        new Handler(Looper.getMainLooper()).post(() -> {
                            records.remove(record);
                            notifyDataSetChanged();
                        });
                    } else {
                        holder.statusText.setText(activity.getString(StringIds.paused).toLowerCase());
                        holder.moreIcon.setImageResource(DrawableIds.iconPaused);
                        // The engine entry is reset with the same key and the partial temp path
                        // used for the thumbnail.
                        DownloadEngine.getInstance().resetTask(FileDownloadUtils.generateId(record.getDownloadUrl(), record.getAbsolutePath2(activity)),
                                FileDownloadUtils.getTempPath(record.getAbsolutePath2(activity)));
                    }
                } else {
                    holder.moreIcon.setImageResource(DrawableIds.iconWaiting);
                    holder.statusText.setText(activity.getString(StringIds.completed));
                    // Completed rows fill every bar and show the total as both sides of the size
                    // text.
                    holder.progressBar1.setProgress(100);
                    holder.progressBar2.setProgress(100);
                    holder.progressBar3.setProgress(100);
                    holder.progressBar4.setProgress(100);
                    holder.sizeText.setText(Formatter.formatFileSize(activity, total) + "/" + Formatter.formatFileSize(activity, total));
                }
                // Called in both branches; a removed row disappears at its own call above.
                notifyDataSetChanged();
                break;
            case 0:
                // Status 0 counts as completed only for index 4 or 5; other indexes show paused.
                if (record.getIndex() == 4 || record.getIndex() == 5) {
                    holder.moreIcon.setImageResource(DrawableIds.iconWaiting);
                    holder.statusText.setText(activity.getString(StringIds.completed));
                    holder.progressBar1.setProgress(100);
                    holder.progressBar2.setProgress(100);
                    holder.progressBar3.setProgress(100);
                    holder.progressBar4.setProgress(100);
                    holder.sizeText.setText(Formatter.formatFileSize(activity, total) + "/" + Formatter.formatFileSize(activity, total));
                } else {
                    holder.statusText.setText(activity.getString(StringIds.paused).toLowerCase());
                    holder.moreIcon.setImageResource(DrawableIds.iconPaused);
                }
                break;
            default:
                // Any status not handled above shows paused.
                holder.statusText.setText(activity.getString(StringIds.paused).toLowerCase());
                holder.moreIcon.setImageResource(DrawableIds.iconPaused);
        }
    }

}
