/*
 * Shows the download list, keeps its rows in step with download events and restarts downloads that
 * need it. onCreateView loads the records from RecordStore into the list the TaskAdapter draws,
 * subscribes the fragment to EventBus and sets up the no-wifi tip, while the Handler polls running
 * tasks every second once onResume starts it. The event handlers add, remove or refresh rows and
 * then call addPlaceholders, which first strips and then re-inserts type-1000 placeholder rows.
 * The static pausedTasks set holds URLs the user paused, so that refreshDownloadState does not
 * restart them when the network or settings change.
 */
package video.downloader.videodownloader.five.fragments;

import all.video.downloader.allvideodownloader.R;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import video.downloader.videodownloader.activity.SettingsActivity;
import video.downloader.videodownloader.five.activity.FilesActivity;
import video.downloader.videodownloader.five.activity.FunnyAdActivity;
import video.downloader.videodownloader.five.adapter.TaskAdapter;
import video.downloader.videodownloader.five.ads.AdManager;
import video.downloader.videodownloader.five.data.AppSettings;
import video.downloader.videodownloader.five.data.DownloadRecord;
import video.downloader.videodownloader.five.event.ListUpdateEvent;
import video.downloader.videodownloader.five.event.NetworkChangedEvent;
import video.downloader.videodownloader.five.event.SettingsChangedEvent;
import video.downloader.videodownloader.five.event.TaskAddedEvent;
import video.downloader.videodownloader.five.event.TaskRemovedEvent;
import video.downloader.videodownloader.five.event.TaskStatusEvent;
import video.downloader.videodownloader.five.storage.RecordStore;
import video.downloader.videodownloader.five.util.Analytics;
import video.downloader.videodownloader.five.util.DownloadManager;
import video.downloader.videodownloader.five.util.DownloadStarter;
import video.downloader.videodownloader.five.util.LogUtils;
import video.downloader.videodownloader.five.util.NetworkUtils;
import video.downloader.videodownloader.five.util.PermissionUtils;
import video.downloader.videodownloader.five.util.StallChecker;
import video.downloader.videodownloader.five.util.TaskDeleter;
import video.downloader.videodownloader.five.util.TaskStatusHelper;
import video.downloader.videodownloader.five.util.ToastUtils;

/**
 * Hosted by an activity, and draws the toolbar title only when that host is a FilesActivity; the
 * rows are clickable only through the no-wifi tip, which routes to onClick.
 */
public class ProgressFragment extends Fragment implements View.OnClickListener {
    /**
     * editMode takes one of these two values; onCreateOptionsMenu builds a different toolbar for
     * each, so every change to editMode is followed by supportInvalidateOptionsMenu.
     */
    public final int stateNormal = 0;
    public final int stateSelecting = 1;
    public int editMode = stateNormal;
    /**
     * Static, so the paused URLs outlive this fragment and are shared with every other instance
     * and with callers of getPausedTasks.
     */
    private static Set<String> pausedTasks = new HashSet<>();
    private final int stateIdle = 1;
    private final int stateActive = 2;
    private final int stateDone = 3;
    /**
     * Item ids for the toolbar menu (1, 2, 3, 7) and the popup (4, 5, 6); each switch matches on
     * them, so ids within one menu must stay distinct.
     */
    private final int menuActionMore = 1;
    private final int menuDeleteAll = 2;
    private final int menuSelectAll = 3;
    private final int menuPauseAll = 4;
    private final int menuResumeAll = 5;
    private final int menuBatchDelete = 6;
    private final int menuAddItem = 7;

    /**
     * The same list object is handed to TaskAdapter, so each add or remove here has to be followed
     * by notifyDataSetChanged for the rows to match; it mixes real records with type-1000
     * placeholders.
     */
    private ArrayList<DownloadRecord> items = new ArrayList<>();
    private ListView listView;
    private TaskAdapter adapter;
    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * the fragment. That is where the UI work in each case below happens, including work requested
     * from the background delete thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by the delete thread once all deletions finish; the deleting toast is
                // dismissed and the placeholders are laid out again on the main thread.
                case 1:
                    ToastUtils.cancel(getContext());
                    addPlaceholders();
                    break;
                // Periodic poll: each pass looks at every task DownloadManager holds and, for
                // tasks whose r() is 3, builds a TaskStatusEvent and checks whether the task has
                // stalled.
                case 2:
                    try {
                        Set<String> keys = DownloadManager.getInstance().getTasks().keySet();
                        for (String key : keys) {
                            BaseDownloadTask baseDownloadTask = DownloadManager.getInstance().getTasks().get(key);
                            if (baseDownloadTask != null
                                    && baseDownloadTask.r() == 3) {
                                EventBus.a().d(new TaskStatusEvent(baseDownloadTask, true));

                                // A stalled task is dropped from DownloadManager under its h() key
                                // and, if it carries a DownloadRecord in u(), that record is
                                // queued as message 3 for a restart 300 ms later.
                                if (StallChecker.isStalled(baseDownloadTask.h(), baseDownloadTask.n())) {
                                    LogUtils.log(getContext(), "long time no speed : status = " + baseDownloadTask.r()
                                            + " , path = " + baseDownloadTask.h() + ", url = " + baseDownloadTask.e());
                                    DownloadManager.getInstance().remove(baseDownloadTask.h());
                                    FileDownloader.a().b(baseDownloadTask.d());
                                    DownloadRecord record = (DownloadRecord) baseDownloadTask.u();
                                    if (record != null) {
                                        Message message = Message.obtain();
                                        message.obj = record;
                                        message.what = 3;
                                        handler.sendMessageDelayed(message, 300);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Rescheduling sits in finally, so one failing pass, such as an exception
                        // while walking the task map, does not stop the one-second poll; it ends
                        // only when onDestroy removes pending what-2 messages.
                        handler.sendEmptyMessageDelayed(2, 1000);
                    }
                    break;
                case 3:
                    DownloadRecord record = (DownloadRecord) msg.obj;
                    // The restart needs an attached context and the write-storage permission; if
                    // either is missing the record is not restarted, and nothing retries it.
                    if (record != null && getContext() != null
                            && ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        DownloadStarter.getInstance().start(getContext(), record, true);
                    }
                    break;
            }
        }
    };

    private View actionMoreView;

    /**
     * One-shot flag: set in onCreateView when a record id was passed in, and cleared after the
     * first layout pass so later layouts do not pull the list back to that row.
     */
    private boolean scrollToCurrent;
    private RelativeLayout noWifiTipLayout;

    /**
     * curRecordId is read back in onCreateView with a default of -1, and any value above -1 asks
     * for the list to scroll to the record with that id.
     */
    public static ProgressFragment newInstance(int index, long curRecordId) {
        ProgressFragment f = new ProgressFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putLong("curRecordId", curRecordId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the toolbar items built in onCreateOptionsMenu are requested at all.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_finished, null);

        // The list is replaced with the stored records every time the view is built, so rows added
        // only to the old list are gone until events add them again.
        items = RecordStore.getInstance().getRecords(getActivity());

        // Records whose downloader status is -2 when the view is built are treated as user-paused,
        // so refreshDownloadState will not restart them automatically.
        for (DownloadRecord record : items) {
            if (FileDownloader.a().getStatus(record.getUrl(),
                    record.getPath(getContext())) == -2) {
                pausedTasks.add(record.getUrl());
            }
        }

        final long curRecordId = getArguments().getLong("curRecordId", -1);
        scrollToCurrent = curRecordId > -1;

        // A rebuilt view always starts outside selection mode, whatever editMode held before.
        editMode = stateNormal;

        actionMoreView = view.findViewById(R.id.action_more);

        noWifiTipLayout = (RelativeLayout) view.findViewById(R.id.no_wifi_tip_layout);
        noWifiTipLayout.setOnClickListener(this);

        listView = (ListView) view.findViewById(R.id.list_view);
        ImageView emptyImage = (ImageView) view.findViewById(R.id.tv_empty);

        com.bumptech.glide.Glide.with(this)
                .load(R.drawable.no_history)
                .into(emptyImage);

        listView.setEmptyView(view.findViewById(R.id.empty_layout));

        adapter = new TaskAdapter(this, items);
        listView.setAdapter(adapter);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The scroll waits for a layout pass because the ListView has no measured rows
                // before then. For example, if curRecordId matches the record at index 5,
                // smoothScrollToPosition(5) runs once and the flag is then cleared.
                if (scrollToCurrent) {
                    for (int i = 0; i < items.size(); ++i) {
                        if (items.get(i).getId() == curRecordId) {
                            listView.smoothScrollToPosition(i);
                            break;
                        }
                    }
                    scrollToCurrent = false;
                }
            }
        });
        // Placeholders are laid out before the first draw so the initial list already has them
        // when AdManager is enabled.
        addPlaceholders();
        // add download progress update subscription; a view made again for this fragment would
        // subscribe it a second time, which throws, so an earlier subscription is dropped first
        EventBus.a().c(this);
        EventBus.a().a(this);

        // The tip shows when there is no connection, or when connected on a non-wifi network while
        // mobile downloads are off; otherwise it keeps its layout visibility.
        if (!NetworkUtils.isConnected(getContext())) {
            noWifiTipLayout.setVisibility(View.VISIBLE);
        } else {
            boolean mobileAllowed = AppSettings.getInstance(getContext()).isMobileDownloadAllowed();
            if (mobileAllowed || NetworkUtils.isWifi(getContext())) {
                // do nothing
            } else {
                noWifiTipLayout.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // hasMessages keeps a second poll chain from starting when the fragment resumes while one
        // is still queued.
        if (handler != null && !handler.hasMessages(2)) {
            handler.sendEmptyMessageDelayed(2, 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_wifi_tip_layout:
                // When connected, the tip can only be showing because mobile downloads are off, so
                // the app settings are opened; when offline, the system wifi settings are opened
                // instead.
                if (NetworkUtils.isConnected(getContext())) {
                    openSettings();
                } else {
                    // Any exception from starting the wifi settings screen is printed and ignored,
                    // so the tap does nothing.
                    try {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            default:
                break;
        }
    }

    public void openSettings() {
        startActivity(new Intent(getContext(), SettingsActivity.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending what-2 messages ends the poll chain, so no handler pass runs after the
        // fragment is destroyed.
        EventBus.a().c(this);
        if (handler != null) {
            handler.removeMessages(2);
        }
    }

    /**
     * Does nothing when ads are disabled, and otherwise rebuilds every placeholder from scratch,
     * so calling it repeatedly never piles up extra rows.
     */
    public void addPlaceholders() {
        if (getActivity() == null || items == null || adapter == null) {
            return;
        }
        if (!AdManager.getInstance().isEnabled()) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (i < 0) {
                continue;
            }
            // After each removal i becomes -1 and the loop's i++ brings it back to 0, so the scan
            // restarts from the front and every type-1000 row is removed even when several sit
            // next to each other.
            if (items.get(i).getType() == 1000) {
                items.remove(i);
                i = -1;
            }
        }
        for (int i = 0; i < items.size(); ++i) {
            DownloadRecord record = items.get(i);
            byte state = FileDownloader.a().getStatus(record.getUrl(), record.getPath(getContext()));
            // A record with status 3 or 2 counts as the current download; only the first such
            // record gets a placeholder directly after it, and the method returns without applying
            // the spacing rules below.
            boolean isCurrent = state == 3
                    || state == 2;
            if (isCurrent) {
                DownloadRecord ad = new DownloadRecord();
                ad.setType(1000);
                items.add(i + 1, ad);
                adapter.notifyDataSetChanged();
                return;
            }
        }
        // size is taken before any insertion, so the loop below walks the original positions. With
        // one or two records the placeholder is appended; with three to seven it goes at index 2.
        int size = items.size();
        if (size <= 2) {
            DownloadRecord ad = new DownloadRecord();
            ad.setType(1000);
            items.add(ad);
        } else if (size < 2 + 6) {
            DownloadRecord ad = new DownloadRecord();
            ad.setType(1000);
            items.add(2, ad);
        } else {
            DownloadRecord ad = new DownloadRecord();
            ad.setType(1000);
            items.add(2, ad);
            int idx = 1;
            for (int i = 0; i < size; ++i) {
                if (i <= 2) {
                    continue;
                }
                // Worked example with ten records: the first placeholder lands at 2, then at i = 8
                // (8 - 2 = 6) a second goes to 8 + 1 = 9. Original records 2 to 7 sit between the
                // two placeholders.
                if ((i - 2) % 6 == 0) {
                    DownloadRecord ad2 = new DownloadRecord();
                    ad2.setType(1000);
                    items.add(i + idx, ad2);
                    idx++;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListUpdateEvent event) {
        // Only action 0 triggers a layout; other actions are ignored here.
        if (event.action == 0) {
            addPlaceholders();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TaskRemovedEvent event) {
        // An id of 0 is ignored, so only records with a non-zero id can be removed through this
        // event.
        if (getActivity() == null || event.id == 0 || items == null || adapter == null) {
            return;
        }
        // Only the first match is removed, and the method returns right away, so the loop never
        // continues over the list it has just changed.
        for (DownloadRecord item : items) {
            if (item.getId() == event.id) {
                items.remove(item);
                adapter.notifyDataSetChanged();
                addPlaceholders();
                return;
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TaskStatusEvent event) {
        final String tag = event.tag;
        if (getActivity() == null || TextUtils.isEmpty(tag) || items == null
                || adapter == null || listView == null) {
            return;
        }

        // Status -3 removes the row of the task's DownloadRecord; status 2 re-lays the
        // placeholders before updating progress, so the newly current download gets its
        // placeholder; status 3 redraws only when the event asks for it; every other status just
        // updates progress.
        switch (event.status) {
            case -3:
                DownloadRecord record = (DownloadRecord) event.task.u();
                for (DownloadRecord item : items) {
                    if (item.getId() == record.getId()) {
                        items.remove(item);
                        adapter.notifyDataSetChanged();
                        addPlaceholders();
                        break;
                    }
                }
                break;
            case 2:
                addPlaceholders();
                adapter.updateProgress(event, listView);
                break;
            case 3:
                if (event.updateView) {
                    adapter.updateProgress(event, listView);
                }
                break;
            default:
                adapter.updateProgress(event, listView);
                break;
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TaskAddedEvent event) {
        if (getActivity() == null || event.record == null || items == null || adapter == null) {
            return;
        }
        // Duplicates are detected by record id, so a record already listed is not added a second
        // time.
        boolean found = false;
        for (DownloadRecord item : items) {
            if (item.getId() == event.record.getId()) {
                found = true;
                break;
            }
        }
        if (!found) {
            // New records go to the top of the list, then the placeholders are laid out again
            // around the new order.
            items.add(0, event.record);
            adapter.notifyDataSetChanged();
            addPlaceholders();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SettingsChangedEvent event) {
        // Both settings changes and network changes go through refreshDownloadState, so the tip
        // and auto-resume follow the same rules in each case.
        refreshDownloadState();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetworkChangedEvent event) {
        refreshDownloadState();
    }

    public void refreshDownloadState() {
        if (noWifiTipLayout == null || getContext() == null) {
            return;
        }
        // Same rule as in onCreateView, except that here the tip is also hidden once downloads are
        // allowed again.
        if (!NetworkUtils.isConnected(getContext())) {
            noWifiTipLayout.setVisibility(View.VISIBLE);
        } else {
            boolean mobileAllowed = AppSettings.getInstance(getContext()).isMobileDownloadAllowed();
            if (mobileAllowed || NetworkUtils.isWifi(getContext())) {
                noWifiTipLayout.setVisibility(View.GONE);
            } else {
                noWifiTipLayout.setVisibility(View.VISIBLE);
            }
        }

        // Auto-resume needs a connection and the write-storage permission; without either, no
        // records are restarted.
        boolean allowDownload = getContext() != null && NetworkUtils.isConnected(getContext());
        if (allowDownload && ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            for (DownloadRecord record : items) {
                byte flowStatus = FileDownloader.a().getStatus(record.getUrl(),
                        record.getPath(getContext()));
                boolean resume = flowStatus == -2
                        || flowStatus == -1;
                // A record is restarted only if its downloader status is -2 or -1, the user has
                // not paused its URL, and TaskStatusHelper does not report 2 or 5 for its path.
                if (resume
                        && !pausedTasks.contains(record.getUrl())
                        && TaskStatusHelper.getState(getContext(), record.getPath(getContext()))
                        != 2
                        && TaskStatusHelper.getState(getContext(), record.getPath(getContext()))
                        != 5
                        ) {
                    DownloadStarter.getInstance().start(getContext(), record, true);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The method returns true for every item, including ids it does not handle.
        switch (item.getItemId()) {
            case android.R.id.home:
                cancelSelection();
                Analytics.logEvent(getContext(), "progress fragment", "click home back");
                break;
            case menuActionMore:
                showMoreMenu();
                Analytics.logEvent(getContext(), "progress fragment", "click action menu");
                break;
            case menuDeleteAll:
                Analytics.logEvent(getContext(), "progress fragment", "click delete all");
                // Selection mode is left and the menu is rebuilt before the deletion starts, so
                // the toolbar is back to normal while files are removed.
                editMode = stateNormal;
                setSelectionMode(false);
                adapter.notifyDataSetChanged();
                getActivity().supportInvalidateOptionsMenu();

                // Placeholders are left out here and skipped again in the thread, so only real
                // records reach TaskDeleter.
                final ArrayList<DownloadRecord> selected = new ArrayList<>();
                for (DownloadRecord i : items) {
                    if (i.isSelected() && i.getType() != 1000) {
                        selected.add(i);
                    }
                }

                if (selected.size() != 0) {
                    ToastUtils.show(getContext(), getString(R.string.delete).toLowerCase() + "...", false);
                    // Deleting runs off the main thread, and it always sends message 1 from
                    // finally, so the toast is dismissed even if a deletion throws. The row
                    // removals themselves come through later events.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                for (DownloadRecord record : selected) {
                                    if (record.getType() == 1000) {
                                        continue;
                                    }
                                    TaskDeleter.delete(getContext(), record);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (handler != null) {
                                    handler.sendEmptyMessage(1);
                                }
                            }
                        }
                    }.start();
                }
                break;
            case menuSelectAll:
                Analytics.logEvent(getContext(), "progress fragment", "click select all");
                // Toggle: if every real record is already selected, all of them are cleared;
                // otherwise all are selected. For example, with three records and two selected,
                // one tap selects all three and the next tap clears them.
                int count = 0;
                int selectedCount = 0;
                for (DownloadRecord i : items) {
                    if (i.getType() == 1000) {
                        continue;
                    }
                    count++;
                    if (i.isSelected()) {
                        selectedCount++;
                    }
                }
                if (count == selectedCount) {
                    for (DownloadRecord i : items) {
                        if (i.getType() == 1000) {
                            continue;
                        }
                        i.setSelected(false);
                    }
                } else {
                    for (DownloadRecord i : items) {
                        if (i.getType() == 1000) {
                            continue;
                        }
                        i.setSelected(true);
                    }
                }

                // Called again so the toolbar title shows the new selected count.
                setSelectionMode(true);
                adapter.notifyDataSetChanged();
                break;
            case menuAddItem:
                startActivity(new Intent(getContext(), FunnyAdActivity.class));
                break;
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu calls getString, which needs the fragment attached to an activity.
        if (!isAdded()) {
            return;
        }
        // Normal mode shows the add-item and more buttons; selection mode shows select-all and
        // delete instead.
        if (editMode == stateNormal) {

            MenuItem ad = menu.add(Menu.NONE, menuAddItem, 0, "");
            ad.setIcon(R.drawable.ad_coffee);
            MenuItemCompat.setShowAsAction(ad, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

            MenuItem tab = menu.add(Menu.NONE, menuActionMore, 0, "");
            tab.setIcon(R.drawable.ic_action_tabs);
            MenuItemCompat.setShowAsAction(tab, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        } else {
            MenuItem selectAll = menu.add(Menu.NONE, menuSelectAll, 0,
                    getString(R.string.select).toLowerCase());
            selectAll.setIcon(R.drawable.ic_select_all_black_24dp);
            MenuItemCompat.setShowAsAction(selectAll, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

            MenuItem delete = menu.add(Menu.NONE, menuDeleteAll, 0,
                    getString(R.string.delete).toLowerCase());
            delete.setIcon(R.drawable.ic_delete_black_24dp);
            MenuItemCompat.setShowAsAction(delete, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void showMoreMenu() {
        // The popup is anchored to the action_more view found in onCreateView, so it needs the
        // view to have been built.
        PopupMenu popup = new PopupMenu(getContext(), actionMoreView);
        popup.getMenu().add(Menu.NONE, menuPauseAll, 0, getString(R.string.pause_all));
        popup.getMenu().add(Menu.NONE, menuResumeAll, 0, getString(R.string.resume_all));
        popup.getMenu().add(Menu.NONE, menuBatchDelete, 0, getString(R.string.batch_delete));
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case menuBatchDelete:
                        Analytics.logEvent(getContext(), "progress fragment", "click batch delete");
                        // Entering selection mode switches the toolbar menu through
                        // supportInvalidateOptionsMenu, which makes onCreateOptionsMenu run again
                        // with the new editMode.
                        editMode = stateSelecting;
                        setSelectionMode(true);
                        adapter.notifyDataSetChanged();
                        getActivity().supportInvalidateOptionsMenu();
                        break;
                    case menuResumeAll:
                        // When checkPermission returns true, all downloads resume at once; when it
                        // returns false, resumeAll is left to the callback's onGranted.
                        if (PermissionUtils.checkPermission(getActivity(), new PermissionUtils.Callback() {
                            @Override
                            public void onGranted() {
                                resumeAll();
                            }
                        })) {
                            resumeAll();
                        }
                        break;
                    case menuPauseAll:
                        Analytics.logEvent(getContext(), "progress fragment", "pause all");
                        FileDownloader.a().d();
                        adapter.notifyDataSetChanged();
                        Toast.makeText(getContext(), getString(R.string.pause_all), Toast.LENGTH_LONG).show();

                        // Every listed URL is marked as paused so that later network or settings
                        // events do not restart these downloads through refreshDownloadState.
                        for (DownloadRecord i : items) {
                            pausedTasks.add(i.getUrl());
                        }
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    private void resumeAll() {
        // Clearing pausedTasks first lets refreshDownloadState restart these records again on
        // later network or settings events.
        pausedTasks.clear();
        Analytics.logEvent(getContext(), "progress fragment", "resume all");
        for (DownloadRecord record : items) {
            if (record.getType() == 1000) {
                continue;
            }
            byte flowStage = FileDownloader.a().getStatus(record.getUrl(),
                    record.getPath(getContext()));
            // Resume covers a wider set of statuses than auto-resume: -2, -1, 0, 11 and 10.
            if (flowStage == -2
                    || flowStage == -1
                    || flowStage == 0
                    || flowStage == 11
                    || flowStage == 10) {
                DownloadStarter.getInstance().start(getContext(), record, true);
            }
        }
        Toast.makeText(getContext(), getString(R.string.resume_all), Toast.LENGTH_LONG).show();
    }

    public void cancelSelection() {
        // 0 is stateNormal. Selection is cleared on every row, placeholders included, before the
        // title and menu are reset.
        editMode = 0;
        for (DownloadRecord i : items) {
            i.setSelected(false);
        }
        setSelectionMode(false);
        adapter.notifyDataSetChanged();
        getActivity().supportInvalidateOptionsMenu();
    }

    public void setSelectionMode(boolean select) {
        FilesActivity activity = null;
        Toolbar toolbar = null;
        // Only a FilesActivity host with a toolbar has its title and back arrow changed; any other
        // host is left untouched.
        if (getActivity() != null && getActivity() instanceof FilesActivity) {
            activity = (FilesActivity) getActivity();
            toolbar = activity.toolbar;
        }
        if (toolbar != null) {
            if (!select) {
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                toolbar.setTitle(getString(R.string.finished).toUpperCase());
            } else {
                // The count skips placeholders. For example, with four real records selected,
                // R.string.selected is formatted with "4" and then upper-cased.
                int count = 0;
                for (DownloadRecord i : items) {
                    if (i.isSelected() && i.getType() != 1000) {
                        count++;
                    }
                }
                toolbar.setTitle(getString(R.string.selected, "" + count).toUpperCase());
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                toolbar.setNavigationIcon(R.drawable.ic_action_back);
            }
        }
    }

    /**
     * Returns the static set itself rather than a copy, so a caller that changes it also changes
     * which URLs refreshDownloadState skips.
     */
    public static Set<String> getPausedTasks() {
        return pausedTasks;
    }
}
