/*
 * Shows the download records in a ListView backed by one in-memory list that is loaded from
 * RecordDao when the view is built and then patched by EventBus events delivered on the main
 * thread. A Handler carries work back to the UI: message 1 dismisses the progress dialog after
 * deletions, message 2 reposts progress for tasks in status 3 every second, and message 8 is
 * handed to RecordHelper. The options menu switches between a normal mode and a selection mode in
 * which each record's deleted flag marks it as selected. A network banner is shown or hidden from
 * the connection state and the confirmed setting.
 */
package app.files;

import app.download.DownloadActions;
import app.download.FeedbackIntentSender;
import app.download.NotificationDispatcher;
import app.download.PermissionHelper;

import app.download.TransferTask;

import com.liulishuo.filedownloader.FileDownloader;

import app.download2.BackgroundExecutor;

import app.files.adapter.DownloadListAdapter;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import app.records.RecordDao;

import app.util.AppSettings;
import app.util.NetworkUtils;
import app.util.ProgressDialogHelper;
import app.util.RecordHelper;
import app.util.DownloadPauser;
import app.util.ToastUtil;
import app.util.WakeLockTaskManager;

import common.DrawableRes;

import app.image.ImageLoader;

import events.DownloadEvent;
import events.FileEvent;
import events.RecordEvent;
import events.RecordRemovedEvent;
import events.RefreshEvent;

import messages.NetworkEvent;
import messages.RecordAddedEvent;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.supprot.design.widgit.vo.Record;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import video.downloader.videodownloader.activity.SettingsActivity;
import video.downloader.videodownloader.five.activity.FilesActivity;
import video.downloader.videodownloader.five.activity.HelpActivity;

public class FilesFragment extends Fragment implements View.OnClickListener {

    /**
     * Shared with the adapter as the same instance, so every change here must be followed by
     * notifyDataSetChanged. Rows with state 1000 are placeholders: counts, selection, deletion and
     * the empty check skip them.
     */
    private final ArrayList<Record> records = new ArrayList<>();
    private ListView listView;
    private View emptyView;
    private DownloadListAdapter adapter;
    private RelativeLayout noNetworkLayout;
    /**
     * Set by the first type-11 FileEvent and never cleared here, so one fragment instance inserts
     * at most one placeholder.
     */
    private boolean hasPlaceholder;
    /**
     * True when the arguments carry a curRecordId of 0 or more. It is cleared after the first
     * layout pass, so the scroll happens once.
     */
    private boolean scrollToRecord;
    /**
     * Makes onResume force one banner refresh on the first resume that finds an accepted
     * connection.
     */
    private boolean wifiChecked;
    public final int modeNormal = 0;
    public final int modeSelect = 1;
    public int selectionMode = modeNormal;
    private final int codeOne = 1;
    private final int codeTwo = 2;
    private final int codeThree = 1;
    private final int statusConnected = 2;
    private final int statusProgress = 3;
    private final int indexConverting = 4;
    private final int codeEight = 5;
    private final int menuSelect = 6;
    private final int menuFeedback = 8;


    /**
     * The empty state shows when there are no records or only the placeholder is left. With flag
     * true the options menu is also rebuilt, which drops the overflow item because
     * onCreateOptionsMenu uses the same test.
     */
    private void updateEmptyView(boolean flag) {
        if (records.isEmpty() || (records.size() == 1 && records.get(0).getState() == 1000)) {
            emptyView.setVisibility(View.VISIBLE);
            if (flag && getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * RecordHelper gets the live list and the handler, so any results come back through
     * handleMessage on the main thread.
     */
    private void refreshList() {
        RecordHelper.scheduleRecentRecords(getContext(), records, handler);
    }

    private void refreshMediaStore() {
        DownloadActions.loadAndResume(getContext(), handler);
    }

    /**
     * The first-run flag is cleared and saved before the help screen opens, so the change persists
     * even if the user leaves from there.
     */
    private void openHelp(View v) {
        AppSettings.getInstance(getActivity()).setFirstRun(false);
        AppSettings.getInstance(getActivity()).save(getActivity());
        getActivity().startActivity(new Intent(getActivity(), HelpActivity.class));
    }

    /**
     * Records are matched by getLength, which this class uses as the record id throughout. For
     * example, with id 42 the first row whose length is 42 is scrolled to. The flag is cleared
     * even when nothing matches, so later layout passes do nothing.
     */
    private void scrollToRecord(long recordLength) {
        if (!scrollToRecord) return;
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getLength() == recordLength) {
                listView.smoothScrollToPosition(i);
                break;
            }
        }
        scrollToRecord = false;
    }

    /**
     * Runs on the background executor. Placeholders are skipped. The finally block always sends
     * message 1, so the progress dialog shown by the delete action is dismissed even if a delete
     * throws.
     */
    private void deleteRecords(ArrayList list) {
        try {
            for (Record r :(ArrayList<Record>) list) {
                if (r.getState() != 1000) {
                    DownloadActions.deleteRecord(getContext(), r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (handler != null) {
                handler.sendEmptyMessage(codeOne);
            }
        }
    }

    private void rescanStorage() {
        DownloadActions.loadAndResume(getContext(), handler);
    }

    private void moveSelectedRecords() {
        RecordHelper.scheduleRecords(getContext(), records, handler, getString(StringIds.move_records));
    }

    /**
     * The ids match those added in showPopupMenu. For id 5, the move is scheduled directly when
     * checkStoragePermission returns true. The same move is also passed to the helper as a
     * callback.
     */
    private boolean onPopupItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 4:
                DownloadPauser.pauseAll(getContext(), records);
                adapter.notifyDataSetChanged();
                ToastUtil.showToast(getContext(), getString(StringIds.pauseAll), Toast.LENGTH_LONG);
                break;
            case 5:
                if (PermissionHelper.checkStoragePermission(getActivity(), () -> {
                    moveSelectedRecords();
                })) {
                    RecordHelper.scheduleRecords(getContext(), records, handler, getString(StringIds.move_records));
                }
                break;
            case menuSelect:
                enterSelectionMode();
                break;
        }
        return true;
    }

    /**
     * Keeps the placeholder at index 1. Removing the first row of [a, P, b] gives [P, b], and the
     * swap makes it [b, P]. Adding n at the front of [a, P, b] gives [n, a, P, b], and swapping 1
     * and 2 makes it [n, P, a, b]. Only one branch runs per call, so the row moves by one step at
     * most.
     */
    private void fixPlaceholderPosition() {
        if (records.size() > 1 && records.get(0).getState() == 1000) {
            Collections.swap(records, 0, codeOne);
        } else if (records.size() > 2 && records.get(2).getState() == 1000) {
            Collections.swap(records, codeOne, codeTwo);
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. Code 2 reschedules itself in finally, which keeps the one-second loop going
     * even when a pass throws. onDestroyView stops the loop and onResume restarts it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case codeOne:
                    ProgressDialogHelper.dismissProgressQuietly(getContext());
                    break;
                case codeTwo:
                    try {
                        // Each running task in status 3 is reposted as a forced DownloadEvent.
                        // onEventMainThread(DownloadEvent) only redraws status 3 when forceUpdate
                        // is set, so this loop is what refreshes those rows.
                        for (String str : WakeLockTaskManager.getInstance().getTasks().keySet()) {
                            TransferTask downloadTask = WakeLockTaskManager.getInstance().getTasks().get(str);
                            if (downloadTask != null && downloadTask.getStatus() == 3) {
                                EventBus.getDefault().post(new DownloadEvent(downloadTask, true));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        FilesFragment.this.handler.sendEmptyMessageDelayed(codeTwo, 1000L);
                    }
                    break;
                case 8:
                    RecordHelper.handleRecordMessage(getContext(), msg, adapter, new RecordHelper.RecordCallback() {
                        @Override
                        public void onRecord(Record record) {
                            NotificationDispatcher.getInstance().startDownload(getContext(), record);
                        }
                    });
                    break;
            }
        }
    };

    /**
     * The banner hides when some network is up and either the confirmed setting is on or Wi-Fi is
     * connected. In that case the list refresh is sent to the background executor.
     */
    private void updateWifiBanner() {
        if (noNetworkLayout == null || getContext() == null) return;

        if (NetworkUtils.isAnyNetworkConnected(getContext()) && (AppSettings.getInstance(getContext()).isConfirmed() || NetworkUtils.isWifiConnected(getContext()))) {
            noNetworkLayout.setVisibility(View.GONE);
            BackgroundExecutor.getInstance().submit(() -> {
                refreshList();
            });
        } else {
            noNetworkLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A curRecordId below 0 turns off the scroll-to-record step in onCreateView.
     */
    public static FilesFragment newInstance(int index, long recordId) {
        FilesFragment fragment = new FilesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putLong("curRecordId", recordId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The popup is anchored to a view in the hosting activity. If that view is missing, nothing is
     * shown.
     */
    private void showPopupMenu() {
        View viewById = getActivity().findViewById(ViewIds.popup_anchor);
        if (viewById == null) {
            return;
        }
        PopupMenu popupMenu = new PopupMenu(getActivity(), viewById, Gravity.END);
        popupMenu.getMenu().add(0, 4, 0, getString(StringIds.pauseAll));
        popupMenu.getMenu().add(0, 5, 0, getString(StringIds.move_records));
        popupMenu.getMenu().add(0, menuSelect, 0, getString(StringIds.select));
        popupMenu.setOnMenuItemClickListener(item -> onPopupItemSelected(item));
        popupMenu.show();
    }

    /**
     * The title, the adapter rows and the options menu are all refreshed, so each one reflects
     * modeSelect.
     */
    public void enterSelectionMode() {
        selectionMode = modeSelect;
        updateTitle(true);
        adapter.notifyDataSetChanged();
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * menu.clear() comes first because invalidating the menu calls this again, and the items would
     * otherwise pile up. Normal mode shows feedback (id 8) and, unless the list is empty or holds
     * only the placeholder, the overflow item (id 1). Selection mode shows select-all (id 3) and
     * delete (id 2).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        if (!isAdded()) {
            return;
        }
        menu.clear();
        if (selectionMode == modeNormal) {
            MenuItem item8 = menu.add(0, menuFeedback, 0, "");
            item8.setIcon(DrawableRes.ic_feedback);
            MenuItemCompat.setShowAsAction(item8, MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (!records.isEmpty() && (records.size() != 1 || records.get(0).getState() != 1000)) {
                MenuItem item1 = menu.add(0, 1, 0, "");
                item1.setIcon(DrawableIds.ic_more);
                MenuItemCompat.setShowAsAction(item1, MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        } else {
            MenuItem selectAllItem = menu.add(0, 3, 0, getString(StringIds.select_all).toLowerCase());
            selectAllItem.setIcon(DrawableIds.ic_select_all);
            MenuItemCompat.setShowAsAction(selectAllItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
            MenuItem deleteItem = menu.add(0, 2, 0, getString(StringIds.delete).toLowerCase());
            deleteItem.setIcon(DrawableIds.ic_delete);
            MenuItemCompat.setShowAsAction(deleteItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Works only when the host is a FilesActivity with a toolbar. In selection mode the title
     * shows the count of flagged non-placeholder rows; for example, three flagged records give a
     * count of 3.
     */
    public void updateTitle(boolean selecting) {
        FilesActivity act = null;
        Toolbar toolbar = null;
        if (getActivity() != null && getActivity() instanceof FilesActivity) {
            act = (FilesActivity) getActivity();
            toolbar = act.toolbar;
        }
        if (toolbar == null) return;
        if (selecting) {
            int selCount = 0;
            for (Record p : records) {
                if (p.isDeleted() && p.getState() != 1000) {
                    selCount++;
                }
            }
            toolbar.setTitle(getString(StringIds.selected_count, "" + selCount).toUpperCase());
            act.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(DrawableIds.ic_exit_selection);
        } else {
            act.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            toolbar.setTitle(getString(StringIds.files_title).toUpperCase());
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View root = layoutInflater.inflate(LayoutIds.fragment_files, null);
        // On API 34 and above, the refresh always goes through bindService. Below that, it does
        // only while the config is not ready.
        if (!FileDownloader.getImpl().isServiceConnected() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            FileDownloader.getImpl().bindService(() -> {
                refreshMediaStore();
            });
        }
        // A view made again for the same fragment lists the records anew, not after the old ones.
        records.clear();
        records.addAll(RecordDao.getInstance().listAllRecords(getActivity()));
        // A missing key reads as -1, which leaves scrollToRecord false.
        long recordId = requireArguments().getLong("curRecordId", -1L);
        scrollToRecord = recordId > -1L;
        selectionMode = modeNormal;

        noNetworkLayout = root.findViewById(ViewIds.network_banner);
        noNetworkLayout.setOnClickListener(this);
        listView = root.findViewById(ViewIds.list_view);

        ImageView emptyIcon = root.findViewById(ViewIds.empty_image);
        ImageLoader.with(getContext())
                .placeholder(DrawableIds.img_empty)
                .into(emptyIcon);

        emptyView = root.findViewById(ViewIds.empty_view);
        adapter = new DownloadListAdapter(this, records);
        listView.setAdapter(adapter);
        root.findViewById(ViewIds.help_button).setOnClickListener(v -> openHelp(v));
        // This listener stays attached and fires on every layout pass. The guard inside
        // scrollToRecord limits the scroll to the first pass.
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            scrollToRecord(recordId);
        });
        // EventBus throws if the same subscriber registers twice, so the check covers a view being
        // created again while the subscriber is still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return root;
    }

    /**
     * Unregisters and drops pending messages 1, 2 and 8, so none of them reach views that are
     * gone. This is also where the message-2 polling loop ends.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (handler != null) {
            handler.removeMessages(codeTwo);
            handler.removeMessages(codeOne);
            handler.removeMessages(8);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                exitSelectionMode();
                break;

            // Select-all works as a toggle over non-placeholder rows. With 2 of 3 selected, all 3
            // become selected. Pressing it again with 3 of 3 clears them all.
            case 3:
                int total = 0;
                int selected = 0;
                for (Record p : records) {
                    if (p.getState() != 1000) {
                        total++;
                        if (p.isDeleted()) selected++;
                    }
                }
                if (total == selected) {
                    for (Record p : records) {
                        if (p.getState() != 1000) p.setDeleted(false);
                    }
                } else {
                    for (Record p : records) {
                        if (p.getState() != 1000) p.setDeleted(true);
                    }
                }
                updateTitle(true);
                adapter.notifyDataSetChanged();
                break;

            // The mode is left before the list is gathered, but the flags are not cleared, so they
            // still pick the rows to delete. Only a non-empty list shows the dialog and starts the
            // background delete, whose message 1 dismisses that dialog.
            case 2:
                selectionMode = modeNormal;
                updateTitle(false);
                adapter.notifyDataSetChanged();
                getActivity().supportInvalidateOptionsMenu();

                ArrayList list = new ArrayList<>();
                for (Record p : records) {
                    if (p.isDeleted() && p.getState() != 1000) {
                        list.add(p);
                    }
                }
                if(!list.isEmpty()) {
                    ProgressDialogHelper.showProgress(getContext(), getString(StringIds.delete).toLowerCase() + "...", false);
                    BackgroundExecutor.getInstance().execute(() -> {
                        deleteRecords(list);
                    });
                }
                break;

            case 1:
                showPopupMenu();
                break;

            // Opens the feedback screen through FeedbackIntentSender with channel 2 and an empty
            // extra.
            case menuFeedback:
                new FeedbackIntentSender().openFeedback(getContext(), 2, "");
                break;
        }
        return true;
    }

    /**
     * The hasMessages check stops repeated resumes from starting a second one-second loop. Binding
     * again rescans storage once the download service is connected.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (handler != null && !handler.hasMessages(codeTwo)) {
            handler.sendEmptyMessageDelayed(codeTwo, 1000L);
        }

        if (!FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().bindService(() -> rescanStorage());
        }
        // On the first connected resume the banner logic runs once. After that it runs only if the
        // banner was still visible, meaning the connection has just become acceptable, so the list
        // is not refreshed on every resume.
        if (noNetworkLayout != null && getContext() != null) {
            if (NetworkUtils.isAnyNetworkConnected(getContext()) && (AppSettings.getInstance(getContext()).isConfirmed() || NetworkUtils.isWifiConnected(getContext()))) {
                boolean actionTaken = false;
                if (!wifiChecked) {
                    updateWifiBanner();
                    actionTaken = true;
                    wifiChecked = true;
                }
                if (noNetworkLayout.getVisibility() == View.VISIBLE && !actionTaken) {
                    updateWifiBanner();
                }
                noNetworkLayout.setVisibility(View.GONE);
            } else {
                noNetworkLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Unlike delete, this clears every record's flag, placeholders included, so no selection
     * carries over into normal mode.
     */
    public void exitSelectionMode() {
        selectionMode = modeNormal;
        for (Record p : records) {
            p.setDeleted(false);
        }
        updateTitle(false);
        adapter.notifyDataSetChanged();
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * When a network is up but the banner still shows, the settings setting has not been accepted
     * yet, so app settings open. With no network, the system Wi-Fi settings open as a new task.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.network_banner) {
            if (NetworkUtils.isAnyNetworkConnected(getContext())) {
                openSettings();
            } else {
                try {
                    Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                    // The try block keeps a missing settings screen from crashing the click.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FileEvent fileEvent) {
        // Insert a placeholder row (state 1000) once, at the second position when there is one
        if (fileEvent.type == 11 && !hasPlaceholder) {
            hasPlaceholder = true;
            // With fewer than two records the placeholder is appended: [] becomes [P] and [a]
            // becomes [a, P]. Otherwise it goes to index 1, the slot that fixPlaceholderPosition
            // keeps.
            if (records.size() < codeTwo) {
                Record rec = new Record();
                rec.setState(1000);
                records.add(rec);
            } else {
                Record rec = new Record();
                rec.setState(1000);
                records.add(1, rec);
            }
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    public void openSettings() {
        startActivity(new Intent(getContext(), SettingsActivity.class));
    }

    /**
     * Public so that other code can force a redraw. The empty view is updated without rebuilding
     * the menu.
     */
    public void refreshAdapter() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
            updateEmptyView(false);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * An id of 0 is ignored. The first row whose length equals the id is removed. The loop returns
     * right after the removal and does not keep iterating the changed list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RecordRemovedEvent recordRemovedEvent) {
        if (getActivity() == null || recordRemovedEvent.recordId == 0 || this.records == null || this.adapter == null) {
            return;
        }
        for (Record p : this.records) {
            if (p.getLength() == recordRemovedEvent.recordId) {
                this.records.remove(p);
                fixPlaceholderPosition();
                this.adapter.notifyDataSetChanged();
                updateEmptyView(true);
                return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent downloadEvent) {
        String str = downloadEvent.key;
        if (getActivity() == null || TextUtils.isEmpty(str) || this.records == null || this.adapter == null || this.listView == null) {
            return;
        }

        // Type -3 copies the task's index onto the matching row. Index 2 removes the row from this
        // list, after copying the file name when the row has content and setting lastModified to
        // the task's total bytes when it has a cover. Index 4 only redraws progress.
        if (downloadEvent.type == -3) {
            Record record = (Record) downloadEvent.task.getRecord();
            for (Record record2 : this.records) {
                if (record2.getLength() == record.getLength()) {
                    record2.setIndex(record.getIndex());
                    if (record2.getIndex() == codeTwo) {
                        if (!TextUtils.isEmpty(record2.getContent())) {
                            record2.setFileName(record.getFileName());
                        }
                        this.records.remove(record2);
                        fixPlaceholderPosition();
                        if (record2.hasCover()) {
                            record2.setLastModified(downloadEvent.task.getTotalBytes());
                        }
                        this.adapter.notifyDataSetChanged();
                        updateEmptyView(true);
                    } else if (record2.getIndex() == indexConverting) {
                        this.adapter.updateProgressView(downloadEvent, this.listView);
                    }
                    return;
                }
            }
            return;
        }

        // Status 3 events arrive often and redraw only when forced, as the handler's polling loop
        // does. Types 1 and 2 and every other type redraw right away.
        switch (downloadEvent.type) {
            case 1:
            case statusConnected:
                this.adapter.updateProgressView(downloadEvent, this.listView);
                break;
            case statusProgress:
                if (downloadEvent.forceUpdate) {
                    this.adapter.updateProgressView(downloadEvent, this.listView);
                    break;
                }
                break;
            default:
                this.adapter.updateProgressView(downloadEvent, this.listView);
                break;
        }

    }

    /**
     * Only the cover and sort order are copied onto the matching row. The other fields of the
     * incoming record are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RecordEvent recordEvent) {
        if (recordEvent.record == null || this.records == null || this.adapter == null) {
            return;
        }
        for (Record record : this.records) {
            if (record.getLength() == recordEvent.record.getLength()) {
                record.setCover(recordEvent.record.getCover());
                record.setSortOrder(recordEvent.record.getSortOrder());
                this.adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * A record whose length already matches a row is a duplicate and is dropped. New records go to
     * the top, and the placeholder is then moved back to index 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RecordAddedEvent recordAddedEvent) {
        if (getActivity() == null || recordAddedEvent.record == null || this.records == null || this.adapter == null) {
            return;
        }
        for (Record record : this.records) {
            if (record.getLength() == recordAddedEvent.record.getLength()) {
                return;
            }
        }

        this.records.add(0, recordAddedEvent.record);
        fixPlaceholderPosition();
        this.adapter.notifyDataSetChanged();
        updateEmptyView(false);
    }

    /**
     * Refresh and network events both rerun the banner check, which also reloads the list when the
     * connection is accepted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshEvent refreshEvent) {
        updateWifiBanner();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetworkEvent networkEvent) {
        updateWifiBanner();
    }
}
