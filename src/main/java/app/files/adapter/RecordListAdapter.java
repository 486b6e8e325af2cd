/*
 * Backs the file list of a FileListFragment. Each Record becomes a row with icon, thumbnail, size,
 * progress and duration, or a bare container when its state is 1000. Row taps, checkbox taps and
 * long presses either act on the record or flip its deleted flag; while the fragment's currentMode
 * is nonzero that flag drives the checkbox and the fragment's toolbar. The overflow button opens a
 * bottom-sheet menu that shares, renames, opens a link, shows the path, deletes, or merges through
 * FFmpeg on a background executor, with the result posted back to the UI thread. Audio metadata is
 * cached by absolute path for the adapter's lifetime.
 */
package app.files.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.supprot.design.widgit.vo.Record;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import video.downloader.videodownloader.five.activity.FilesActivity;

import app.ui.ViewStyler;

import app.download.DownloadActions;
import app.download.PermissionHelper;
import app.download2.BackgroundExecutor;
import app.files.FileListFragment;
import app.image.ImageLoader;
import app.records.RecordDao;
import app.res.AttrIds;
import app.res.DimenIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.AudioInfoTask;
import app.util.DownloadHelper;
import app.util.ProgressDialogHelper;
import app.util.RecordDurationTask;
import app.util.ToastUtil;

import app.media.CachedInfo;

public class RecordListAdapter extends BaseAdapter {
    private Activity activity;
    private FileListFragment fragment;
    /**
     * The bottom sheet currently or last shown. showMenu cancels it before building a new one, and
     * onMenuItemClick dismisses it after any item.
     */
    private BottomSheetDialog dialog;
    private ArrayList<Record> records;
    /**
     * Audio metadata keyed by absolute file path. getView reads it for state-4 rows and hands it
     * to AudioInfoTask; it is also passed to the rename dialog.
     */
    private HashMap<String, CachedInfo> metadataCache = new HashMap<>();

    public RecordListAdapter(FileListFragment fragment, ArrayList<Record> records) {
        this.fragment = fragment;
        // The activity is read once here, so the adapter has to be built while the fragment is
        // attached; a null activity would break every later inflate and dialog.
        this.activity = fragment.getActivity();
        this.records = records;
    }

    private void showMenu(Record record) {
        // Only one menu is kept. A sheet still showing is cancelled first, and any error while
        // cancelling is printed and ignored so the new sheet still opens.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog = new BottomSheetDialog(activity);
        View popup = View.inflate(activity, LayoutIds.bottomSheetRecordMenu, null);
        View.OnClickListener listener = v -> onMenuItemClick(record, v);
        popup.findViewById(ViewIds.menuMerge).setOnClickListener(listener);
        popup.findViewById(ViewIds.menuRename).setOnClickListener(listener);
        popup.findViewById(ViewIds.menuOpenLink).setOnClickListener(listener);
        popup.findViewById(ViewIds.menuShare).setOnClickListener(listener);
        popup.findViewById(ViewIds.menuPath).setOnClickListener(listener);
        popup.findViewById(ViewIds.menuDelete).setOnClickListener(listener);
        TextView view = popup.findViewById(ViewIds.menuTitle);
        String text = record.getPlainText();
        view.setText(text);
        // Rename appears only when the record's body is empty, and the link item only when its
        // name is non-empty. Merge appears only when the record is not starred and has a cover;
        // mergeAudioVideo stars the record on every outcome, which hides merge afterwards.
        boolean showRename =
                TextUtils.isEmpty(record.getBody());
        popup.findViewById(ViewIds.menuRename).setVisibility(showRename ? View.VISIBLE : View.GONE);
        boolean showExportName =
                TextUtils.isEmpty(record.getName());
        popup.findViewById(ViewIds.menuOpenLink).setVisibility(!showExportName ? View.VISIBLE : View.GONE);
        boolean showMerge = !record.isStarred() &&
                record.hasCover();
        popup.findViewById(ViewIds.menuMerge).setVisibility(showMerge ? View.VISIBLE : View.GONE);
        dialog.setContentView(popup);
        View parent = (View) popup.getParent();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
        // Measuring with 0, 0 (unspecified) gives the menu's full natural height. Using that as
        // the peek height and forcing the expanded state shows the whole menu at once, and the
        // parent's gravity pins the sheet to the top.
        popup.measure(0, 0);
        behavior.setPeekHeight(popup.getMeasuredHeight());
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        parent.setLayoutParams(params);
        dialog.show();
    }

    private void onMoreClick(Record record, View view) {
        showMenu(record);
    }

    /**
     * A checkbox tap flips the record's deleted flag, refreshes the fragment's toolbar and redraws
     * the rows so every checkbox matches its flag.
     */
    private void onCheckClick(Record record, View view) {
        record.setDeleted(!record.isDeleted());
        fragment.updateToolbar(true);
        notifyDataSetChanged();
    }

    /**
     * With currentMode 0 a tap goes to deleteFile, which opens the file when it exists and
     * otherwise drops the record. In any other mode the tap flips the deleted flag, as the
     * checkbox does.
     */
    private void onItemClick(Record record, View view) {
        if (fragment.currentMode == 0) {
            deleteFile(record);
        } else {
            record.setDeleted(!record.isDeleted());
            fragment.updateToolbar(true);
            notifyDataSetChanged();
        }
    }

    /**
     * A long press flags the record and switches the fragment into edit mode. Returning true
     * consumes the event, so the row's click listener does not also fire.
     */
    private boolean onItemLongClick(Record record, View view) {
        record.setDeleted(true);
        fragment.enterEditMode();
        return true;
    }

    private void onDeleteConfirmed(Record record, DialogInterface dialog, int which) {
        DownloadActions.deleteRecord(activity, record);
    }

    private void shareWithApp(Record record) {
        DownloadHelper.shareFile(activity, record, "all.video.downloader.allvideodownloader", activity.getString(StringIds.shareText));
    }

    private void copyPath(Record record, DialogInterface dialog, int which) {
        DownloadHelper.copyToClipboard(activity, "path", record.getAbsolutePath2(activity));
    }

    /**
     * Runs on the UI thread. It closes the progress dialog opened by the merge item, redraws the
     * list for the renamed record and reports the outcome in a long toast.
     */
    private void showMergeResult(boolean success) {
        ProgressDialogHelper.dismissProgressQuietly(activity);
        notifyDataSetChanged();
        ToastUtil.showToast(activity, activity.getString(success ? StringIds.mergeSuccess : StringIds.mergeFailed), Toast.LENGTH_LONG);
    }

    /**
     * Runs on the background executor, never the UI thread. FFmpeg copies the streams unchanged
     * ("-c copy") into the new file.
     */
    private void mergeAudioVideo(Record record) {
        String path = record.getAbsolutePath2(activity);
        // "_f_" goes before the file name's extension, so /d/clip.mp4 becomes /d/clip_f_.mp4 and
        // /d/clip.webm /d/clip_f_.webm, never the input's own path. The "-y" argument lets FFmpeg
        // overwrite an existing output file.
        int dot = record.getFileName().lastIndexOf('.');
        String newName = dot < 0 ? record.getFileName() + "_f_"
                : record.getFileName().substring(0, dot) + "_f_" + record.getFileName().substring(dot);
        String newPath = new File(new File(path).getParentFile(), newName).getAbsolutePath();
        // Arguments are passed one by one so that paths with spaces stay intact
        String[] command = {"-y", "-i", path, "-c", "copy", newPath};
        boolean success = false;
        try {
            int rc = FFmpeg.execute(command);
            // Return code 0 means success: the record takes the new name, its key is updated in
            // the DAO and the input file is deleted. Any other code removes the partial output and
            // leaves the record pointing at the input.
            if (rc == 0) {
                record.setFileName(newName);
                RecordDao.getInstance().updateRecordKey(activity, record);
                File oldFile = new File(path);
                oldFile.delete();
                success = true;
            } else {
                File newFileObj = new File(newPath);
                newFileObj.delete();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The record is starred and saved on every outcome, success or not.
        record.setStarred(true);
        RecordDao.getInstance().updateRecordContent(activity, record);
        // A lambda can capture only effectively final locals, hence the copy of success before
        // posting to the UI thread.
        boolean successCopy = success;
        activity.runOnUiThread(()->showMergeResult(successCopy));
    }

    private void onMenuItemClick(Record record, View view) {
        // Share runs at once when the permission check returns true; otherwise it is left to the
        // callback handed to the check.
        if (view.getId() == ViewIds.menuShare) {
            boolean success =
                    PermissionHelper.checkStoragePermission(activity, () -> shareWithApp(record));
            if (success) {
                DownloadHelper.shareFile(activity, record, "all.video.downloader.allvideodownloader", activity.getString(StringIds.shareText));
            }
        } else if (view.getId() == ViewIds.menuRename) {
            DownloadHelper.showRenameDialog(activity, record, activity.getString(StringIds.renameTitle)
                    , activity.getString(StringIds.renameHint),  this, metadataCache);
        } else if (view.getId() == ViewIds.menuOpenLink) {
            DownloadActions.openInMainTabs(activity, record.getName());
        } else if (view.getId() == ViewIds.menuPath) {
            // This local builder shadows the dialog field only inside this branch. OK does
            // nothing, and Copy puts the absolute path on the clipboard under the label "path".
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle(activity.getString(StringIds.filePath));
            dialog.setMessage(record.getAbsolutePath2(activity));
            dialog.setPositiveButton(activity.getString(StringIds.ok), (d, w) -> {
            });
            dialog.setNegativeButton(activity.getString(StringIds.copy), (d, w) -> copyPath(record, d, w));
            dialog.show();
        } else if (view.getId() == ViewIds.menuDelete) {
            showDeleteConfirm(record);
        } else if (view.getId() == ViewIds.menuMerge) {
            // The progress dialog shown here is dismissed by showMergeResult once the background
            // merge finishes.
            ProgressDialogHelper.showProgress(activity, activity.getString(StringIds.merging), false);
            BackgroundExecutor.getInstance().execute(() -> mergeAudioVideo(record));
        }
        // Here dialog is the bottom-sheet field again, so the menu closes after every item,
        // including when no branch matched.
        dialog.dismiss();
    }

    private void deleteFile(Record record) {
        // When the local file exists the record is opened. isEnabled is read before the open call,
        // and the list is redrawn only if the record was not enabled beforehand.
        if (record.getLocalFile(activity).exists()) {
            boolean enabled = record.isEnabled();
            DownloadActions.openRecordWithPermission(activity, record, records);
            if (!enabled) {
                notifyDataSetChanged();
            }
        } else {
            // For a missing file the record is removed at once when the check returns true, or
            // later from the grant callback.
            boolean success = PermissionHelper.checkStoragePermission(activity, new PermissionHelper.PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    removeRecord(record);
                }
            });
            if (success) {
                removeRecord(record);
            }
        }
    }

    /**
     * Order of removal: toast, drop the record from the shown list and redraw, delete the DAO row
     * keyed by getLength, set the index to 1, then remove the download by cover and absolute path.
     */
    private void removeRecord(Record record) {
        ToastUtil.showToast(activity, activity.getString(StringIds.fileNotFound), Toast.LENGTH_LONG);
        records.remove(record);
        notifyDataSetChanged();
        RecordDao.getInstance().deleteRecord(activity, record.getLength());
        record.setIndex(1);
        DownloadActions.removeDownload(activity, record.getCover(), record.getAbsolutePath2(activity));
    }

    private void showDeleteConfirm(Record record) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage(activity.getString(StringIds.deleteMessage));
        // A null listener makes Cancel simply close the dialog.
        dialog.setNegativeButton(activity.getString(StringIds.cancel), null);
        dialog.setPositiveButton(activity.getString(StringIds.delete), (d, w) -> onDeleteConfirmed(record, d, w));
        dialog.show();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Positions past the list end fall back to type 0 instead of throwing. State 1000 is type 1,
     * and every other state is type 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (position >= records.size()) {
            return 0;
        }
        Record record = records.get(position);
        if (record.getState() == 1000) {
            return 1;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            // Rows of kind 1000 are rendered as a bare container
            LinearLayout layout = new LinearLayout(activity);
            // The container is styled only in FilesActivity on tab 2. With the background setting
            // on it gets the item background, otherwise resource 0 clears it, and ViewStyler is
            // attached in both cases.
            if (activity instanceof FilesActivity) {
                if (((FilesActivity) activity).getCurrentTab() == 2) {
                    if (AppConfig.isBackgroundEnabled(activity)) {
                        layout.setBackgroundResource(DimenIds.itemBackground);
                    } else {
                        layout.setBackgroundResource(0);
                    }
                    ViewStyler.instance.attach(activity, layout);
                }
            }

            return layout;
        }
        RecordHolder holder;
        // A recycled row is reused only if it carries a holder tag; otherwise the record layout is
        // inflated and its views are looked up once into a new holder.
        if (convertView != null && convertView.getTag() != null) {
            holder = (RecordHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(activity).inflate(LayoutIds.itemRecord, null);
            holder = new RecordHolder();
            holder.row = convertView.findViewById(ViewIds.recordRow);
            holder.leftContainer = convertView.findViewById(ViewIds.recordLeftContainer);
            holder.thumbnail = convertView.findViewById(ViewIds.recordThumbnail);
            holder.typeIcon = convertView.findViewById(ViewIds.recordTypeIcon);
            holder.subtitle = convertView.findViewById(ViewIds.recordSubtitle);
            holder.titleView = convertView.findViewById(ViewIds.recordTitle);
            holder.checkBox = convertView.findViewById(ViewIds.recordCheckBox);
            holder.moreButton = convertView.findViewById(ViewIds.recordMore);
            holder.sizeText = convertView.findViewById(ViewIds.recordSize);
            holder.sizeHint = convertView.findViewById(ViewIds.recordSizeHint);
            holder.typeIconSmall = convertView.findViewById(ViewIds.recordTypeIconSmall);
            holder.durationText = convertView.findViewById(ViewIds.recordDuration);
            holder.progressBar = convertView.findViewById(ViewIds.recordProgress);
            holder.percentText = convertView.findViewById(ViewIds.recordPercent);
            holder.progressRow = convertView.findViewById(ViewIds.recordProgressRow);
            convertView.setTag(holder);
        }
        Record record = records.get(position);
        holder.titleView.setText(record.getPlainText());
        // Enabled records hide the duration. A state-2 record with a positive attributes value
        // shows the progress row; for example, attributes 45 sets the bar to 45 and the text to
        // "45%". Every other case hides both progress views. Each branch sets visibility
        // explicitly because a recycled row keeps the previous record's state.
        if (record.isEnabled()) {
            holder.durationText.setVisibility(View.GONE);
            if (record.getState() == 2) {
                if (record.getAttributes() > 0) {
                    holder.progressRow.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.percentText.setText(record.getAttributes() + "%");
                    holder.progressBar.setProgress(record.getAttributes());
                } else {
                    holder.progressRow.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                }
            } else {
                holder.progressRow.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            }
        } else {
            holder.durationText.setVisibility(View.VISIBLE);
            holder.progressRow.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }
        // A non-positive lastModified is filled from the local file's length when the file exists,
        // so later binds skip the disk check. If it is still not positive, both size views are
        // hidden.
        if (record.getLastModified() <= 0 && record.getLocalFile(activity).exists()) {
            record.setLastModified(record.getLocalFile(activity).length());
        }
        if (record.getLastModified() <= 0) {
            holder.sizeText.setVisibility(View.GONE);
            holder.sizeHint.setVisibility(View.GONE);
        } else {
            holder.sizeText.setVisibility(View.VISIBLE);
            holder.sizeText.setText(Formatter.formatFileSize(activity, record.getLastModified()));
            // The hint is INVISIBLE rather than GONE, so it keeps its layout space while its fixed
            // formatted text is not drawn.
            holder.sizeHint.setVisibility(View.INVISIBLE);
            holder.sizeHint.setText(Formatter.formatFileSize(activity, 11966666));
        }
        // Thumbnail and subtitle are reset before the state switch because recycled rows carry the
        // previous record's image and text. Only the branches that need them show them again.
        holder.thumbnail.setVisibility(View.INVISIBLE);
        holder.subtitle.setVisibility(View.GONE);
        switch (record.getState()) {
            case 2:
                holder.typeIcon.setImageResource(DimenIds.iconVideo);
                holder.typeIconSmall.setImageResource(DimenIds.iconVideo);
                // An empty path means the thumbnail is drawn from the local file with rounded
                // corners. Otherwise the image at the path is loaded, with a placeholder while
                // loading and on error.
                if (TextUtils.isEmpty(record.getPath())) {
                    holder.thumbnail.setVisibility(View.VISIBLE);
                    app.util.ImageLoader.loadRounded(activity, holder.thumbnail, record.getLocalFile(activity));
                } else {
                    holder.thumbnail.setVisibility(View.VISIBLE);
                    ImageLoader.with(activity).load(record.getPath()).placeholder(AttrIds.thumbnailPlaceholder).error(AttrIds.thumbnailPlaceholder).centerCrop().into(holder.thumbnail);
                }
                // A zero timestamp starts RecordDurationTask when the file exists, after tagging
                // the subtitle with the path of the record now bound to the row. A nonzero
                // timestamp is formatted directly as the duration.
                if (record.getTimestamp() == 0) {
                    if (record.getLocalFile(activity).exists()) {
                        holder.subtitle.setTag(record.getAbsolutePath2(activity));
                        new RecordDurationTask(activity, holder.subtitle, record).execute();
                    }
                } else {
                    holder.subtitle.setVisibility(View.VISIBLE);
                    holder.subtitle.setText(AppUtils.formatDuration(record.getTimestamp()));
                }
                break;
            case 3:
                holder.typeIcon.setImageResource(DimenIds.iconImage);
                holder.typeIconSmall.setImageResource(DimenIds.iconImage);
                holder.thumbnail.setVisibility(View.VISIBLE);
                // State 3 prefers the local file as its thumbnail and falls back to the cover when
                // the file is absent.
                if (record.getLocalFile(activity).exists()) {
                    ImageLoader.with(activity).load(record.getLocalFile(activity)).placeholder(AttrIds.thumbnailPlaceholder).error(AttrIds.thumbnailPlaceholder).centerCrop().into(holder.thumbnail);
                } else {
                    ImageLoader.with(activity).load(record.getCover()).placeholder(AttrIds.thumbnailPlaceholder).error(AttrIds.thumbnailPlaceholder).centerCrop().into(holder.thumbnail);
                }
                break;
            case 4:
                holder.typeIcon.setImageResource(DimenIds.iconAudio);
                holder.typeIconSmall.setImageResource(DimenIds.iconAudio);
                // On a cache miss the row shows the file name and, if the file exists, tags the
                // title with the path and starts AudioInfoTask with the cache. On a hit it uses
                // the cached title when non-empty, the cached image with the audio placeholder,
                // and the cached subtitle when non-empty.
                CachedInfo info = metadataCache.get(record.getAbsolutePath2(activity));
                if (info == null) {
                    holder.titleView.setText(record.getFileName());
                    if (record.getLocalFile(activity).exists()) {
                        holder.titleView.setTag(record.getAbsolutePath2(activity));
                        new AudioInfoTask(activity, holder.thumbnail, holder.titleView, holder.subtitle, record.getAbsolutePath2(activity), metadataCache).execute();
                    }
                } else {
                    if (!TextUtils.isEmpty(info.getTitle())) {
                        holder.titleView.setText(info.getTitle());
                    }
                    holder.thumbnail.setVisibility(View.VISIBLE);
                    ImageLoader.with(activity).load(info.getImage()).placeholder(DimenIds.audioPlaceholder).error(DimenIds.audioPlaceholder).centerCrop().into(holder.thumbnail);
                    if (!TextUtils.isEmpty(info.getSubtitle())) {
                        holder.subtitle.setVisibility(View.VISIBLE);
                        holder.subtitle.setText(info.getSubtitle());
                    }
                }
                break;
            case 6:
                holder.typeIcon.setImageResource(DimenIds.iconTypeSix);
                holder.typeIconSmall.setImageResource(DimenIds.iconTypeSix);
                break;
            case 7:
                holder.typeIcon.setImageResource(DimenIds.iconTypeSeven);
                holder.typeIconSmall.setImageResource(DimenIds.iconTypeSeven);
                break;
            // State 100 and every unlisted state share the default icon.
            case 100:
            default:
                holder.typeIcon.setImageResource(DimenIds.iconDefault);
                holder.typeIconSmall.setImageResource(DimenIds.iconDefault);
                break;
        }
        // currentMode 0 shows the overflow button. Any other mode swaps in the checkbox, checked
        // from the record's deleted flag.
        if (fragment.currentMode == 0) {
            holder.moreButton.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.INVISIBLE);
        } else {
            holder.moreButton.setVisibility(View.INVISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(record.isDeleted());
        }
        // All four listeners are set on every bind so each captures the record now at this
        // position, not the one the recycled row last showed.
        holder.moreButton.setOnClickListener(v -> onMoreClick(record, v));
        holder.checkBox.setOnClickListener(v -> onCheckClick(record, v));
        holder.row.setOnClickListener(v -> onItemClick(record, v));
        holder.row.setOnLongClickListener(v -> onItemLongClick(record, v));
        return convertView;
    }

    /**
     * Holds the looked-up child views of one inflated record row, stored as the row's tag so
     * recycling skips the lookups.
     */
    private class RecordHolder {
        TextView titleView;
        TextView subtitle;
        RelativeLayout leftContainer;
        RelativeLayout row;
        ImageView thumbnail;
        ImageView typeIcon;
        CheckBox checkBox;
        ImageView moreButton;
        TextView sizeText;
        TextView sizeHint;
        ImageView typeIconSmall;
        TextView durationText;
        ProgressBar progressBar;
        TextView percentText;
        RelativeLayout progressRow;
    }
}
