/*
 * Lists download records page by page in a ListView and lets the user select and delete them.
 * onCreateView loads the first page into the records list that the adapter draws. Scroll-state
 * changes post message 3 to the handler, which advances loadOffset and calls loadMore until an
 * empty page sets loadFinished. Edit mode is switched through the options menu and uses each
 * record's deleted flag as a selection mark; a confirmed deletion runs deleteRecords on a
 * background executor, which posts message 1 back to reload. EventBus subscribers keep the list in
 * step with removals, finished downloads, updates and edits, and insert one placeholder record of
 * state 1000.
 */
package app.files;

import app.download.DownloadActions;

import app.download.FeedbackIntentSender;

import app.download2.BackgroundExecutor;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.supprot.design.widgit.vo.Record;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import feedback.DrawableRes;

import org.greenrobot.eventbus.ThreadMode;

import app.records.RecordDao;

import events.RecordRemovedEvent;
import events.DownloadEvent;
import events.FileEvent;
import events.RecordUpdateEvent;

import events.RecordEditEvent;

import res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import video.downloader.videodownloader.five.activity.FilesActivity;
import video.downloader.videodownloader.five.activity.HelpActivity;

import app.util.AppSettings;
import app.util.ReportHelper;
import app.util.StorageUtils;
import app.util.ProgressDialogHelper;

import app.files.adapter.RecordListAdapter;

import app.image.ImageLoader;

public class FileListFragment extends Fragment {

    private RecordListAdapter adapter;
    private View emptyView;
    private TextView tipText;
    private LinearLayout tipLayout;
    /**
     * Passed to the adapter in onCreateView; each method that changes it then calls
     * notifyDataSetChanged so the list view redraws.
     */
    private final ArrayList<Record> records = new ArrayList();
    /**
     * Page position passed to listRecordsPage. Message 3 advances it, reduceOffset steps it back
     * and onDestroyView resets it to 0. It is changed under the fragment's lock because
     * deleteRecords reaches reduceOffset from a background thread.
     */
    private int loadOffset;
    public final int normalMode = 0;
    public final int editMode = 1;
    /**
     * Holds normalMode or editMode; onCreateOptionsMenu reads it to choose which pair of items to
     * show.
     */
    public int currentMode = normalMode;
    /**
     * Set by the first FileEvent of type 11, so later events of that type add no second
     * placeholder; no shown code resets it.
     */
    private boolean placeholderAdded;
    /**
     * Index at which the placeholder record is inserted and kept.
     */
    private final int defaultPosition = 1;

    /**
     * Clears the first-run flag and saves the settings before opening the help screen.
     */
    private void onHelpClicked(View view) {
        AppSettings.getInstance(getActivity()).setFirstRun(false);
        AppSettings.getInstance(getActivity()).save(getActivity());
        getActivity().startActivity(new Intent(getActivity(), HelpActivity.class));
    }

    /**
     * Runs on the background executor. It skips placeholder records, deletes each other record
     * with its files and counts it in deletedCount[0], a one-element array so the lambda that
     * calls it can share the counter. The finally block runs even when a deletion throws, so the
     * offset is still stepped back by the number deleted before the failure and message 1 still
     * arrives.
     */
    private void deleteRecords(ArrayList<Record> records, int[] deletedCount) {

        try {
            for (Record record : records) {
                if (record.getState() != 1000) {
                    DownloadActions.deleteRecordWithFiles(this.getContext(), record, true);
                    deletedCount[0] = deletedCount[0] + 1;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (this.handler != null) {
                reduceOffset(deletedCount[0]);
                // After 350 ms, message 1 dismisses the progress dialog and reloads on the
                // handler's thread.
                this.handler.sendEmptyMessageDelayed(1, 350);
            }
        }

    }

    private final int selectAllPosition = 3;
    /**
     * Records per page requested from RecordDao by loadMore.
     */
    private final int pageSize = 8;
    /**
     * Menu item ids; onCreateOptionsMenu assigns them and onOptionsItemSelected tells items apart
     * by them.
     */
    private final int itemIdFeedback = 0;
    private final int itemIdEdit = 1;
    private final int itemIdDelete = 2;
    private final int itemIdSelectAll = 3;

    /**
     * Fetches the page at loadOffset and appends only records whose ids the list does not yet
     * hold, so a page that overlaps earlier ones after the offset steps back adds no duplicates. A
     * null or empty page sets loadFinished; every later call then returns at once until
     * onDestroyView clears the flag.
     */
    private synchronized void loadMore() {
        if (this.loadFinished) {
            return;
        }
        ArrayList<Record> all = RecordDao.getInstance().listRecordsPage(getActivity(), pageSize, loadOffset);
        if (all == null || all.isEmpty()) {
            loadFinished = true;
            return;
        }
        // skip records that are already in the list
        for (Record record : records) {
            for (Record loaded : all) {
                if (record.getId() == loaded.getId()) {
                    // The inner loop breaks right after the removal, so it does not keep iterating
                    // over the changed list.
                    all.remove(loaded);
                    break;
                }
            }
        }
        records.addAll(all);
        this.adapter.notifyDataSetChanged();
        updateEmptyView();
        loadFinished = false;
    }

    // keeps the placeholder entry (state 1000) at position 1
    private void keepPlaceholderFirst() {
        // Example: a download inserted at index 0 pushes the placeholder from 1 to 2, and the
        // second branch swaps it back. A removal before it pulls it to 0, and the first branch
        // swaps it with index 1.
        if (records.size() > 1 && records.get(defaultPosition - 1).getState() == 1000) {
            Collections.swap(records, defaultPosition - 1, defaultPosition);
        } else if (records.size() > 2 && records.get(defaultPosition + 1).getState() == 1000) {
            Collections.swap(records, defaultPosition, defaultPosition + 1);
        }
    }

    /**
     * Puts the index in the arguments bundle, so the value is kept when the system creates the
     * fragment again.
     */
    public static FileListFragment newInstance(int index) {
        FileListFragment fileListFragment = new FileListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fileListFragment.setArguments(bundle);
        return fileListFragment;
    }

    // 1: deletion finished, 3: load the next page
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Both messages end in loadMore. Message 1 first checks that onCreateView has set the
            // adapter.
            int what = message.what;
            if (what == 1) {
                ProgressDialogHelper.dismissProgressQuietly(FileListFragment.this.getContext());
                if (FileListFragment.this.adapter != null) {
                    FileListFragment.this.loadMore();
                }
            } else if (what == 3) {
                // The increment is locked because reduceOffset can change loadOffset from the
                // deletion thread.
                synchronized (FileListFragment.this) {
                    FileListFragment.this.loadOffset++;
                }
                FileListFragment.this.loadMore();
            }
        }
    };

    /**
     * Steps the offset back by count / 8 + 1 and clamps it at 0, so the next loadMore reads
     * earlier pages again; loadMore drops any repeats by id. Example: loadOffset 3 with 10 deleted
     * gives pages 1 and offset 3 - 2 = 1; loadOffset 0 with 1 deleted gives -1, clamped to 0.
     */
    private synchronized void reduceOffset(int count) {
        int pages = count / 8;
        int newOffset = loadOffset - (pages + 1);
        this.loadOffset = newOffset;
        if (newOffset < 0) {
            this.loadOffset = 0;
        }
    }

    /**
     * Hiding needs no data. The tip is shown only when StorageUtils returns a non-empty storage
     * summary; otherwise it stays as it was.
     */
    private void showTip(boolean show) {
        if (!show) {
            this.tipLayout.setVisibility(View.GONE);
            return;
        }
        String dataStorageSummary = StorageUtils.getDataStorageSummary(getContext());
        if (!TextUtils.isEmpty(dataStorageSummary) && show) {
            this.tipLayout.setVisibility(View.VISIBLE);
            this.tipText.setText(dataStorageSummary);
        }
    }

    /**
     * A list that holds only the placeholder also counts as empty.
     */
    private void updateEmptyView() {
        if (this.records.isEmpty() || (this.records.size() == 1 && this.records.get(0).getState() == 1000)) {
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Returns before getString when the fragment is not attached. menu.clear drops the items
        // from the previous build, because supportInvalidateOptionsMenu rebuilds the menu on every
        // mode change.
        if (!isAdded()) {
            return;
        }
        menu.clear();
        if (currentMode == normalMode) {
            // The feedback item has an empty title and shows only its icon.
            MenuItem feedbackItem = menu.add(0, itemIdFeedback, 0, "");

            feedbackItem.setIcon(DrawableRes.feedbackIcon);
            MenuItemCompat.setShowAsAction(feedbackItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
            MenuItem editItem = menu.add(0, itemIdEdit, 0, getString(StringIds.delete).toLowerCase());
            editItem.setIcon(DrawableIds.menuEdit);
            MenuItemCompat.setShowAsAction(editItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            MenuItem selectAllItem = menu.add(0, itemIdSelectAll, 0, getString(StringIds.selectAll).toLowerCase());
            selectAllItem.setIcon(DrawableIds.menuSelectAll);
            MenuItemCompat.setShowAsAction(selectAllItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
            MenuItem deleteItem = menu.add(0, itemIdDelete, 0, getString(StringIds.delete).toLowerCase());
            deleteItem.setIcon(DrawableIds.menuDelete);
            MenuItemCompat.setShowAsAction(deleteItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    private boolean loadFinished = false;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View root = layoutInflater.inflate(LayoutIds.fragmentFileList, null);
        // Loads the first page at loadOffset, which onDestroyView resets to 0, in place of the
        // entries a former view of this fragment listed.
        records.clear();
        records.addAll(RecordDao.getInstance().listRecordsPage(getActivity(), 8, this.loadOffset));
        // A new view always starts in normal mode.
        currentMode = normalMode;
        this.tipText = root.findViewById(ViewIds.tipText);
        this.tipLayout = root.findViewById(ViewIds.tipLayout);
        ListView listView = root.findViewById(ViewIds.fileList);
        ImageView imageView = root.findViewById(ViewIds.emptyImage);
        ImageLoader.with(getContext()).load(DrawableIds.emptyBackground).into(imageView);
        this.emptyView = root.findViewById(ViewIds.emptyView);
        RecordListAdapter fileListAdapter = new RecordListAdapter(this, this.records);
        this.adapter = fileListAdapter;
        listView.setAdapter(fileListAdapter);
        root.findViewById(ViewIds.helpButton).setOnClickListener(view -> {
            onHelpClicked(view);
        });
        // EventBus throws when a subscriber registers twice, so registration runs only when the
        // fragment is not already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Every scroll-state change asks for the next page, not only reaching the end. The
                // hasMessages check and the 500 ms delay fold changes in quick succession into one
                // message 3.
                if (loadFinished) {
                    return;
                }
                if (handler.hasMessages(3)) return;
                handler.sendEmptyMessageDelayed(3, 500);
            }
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration made in onCreateView. Resetting the offset and the end flag
        // makes the next view start from the first page and page on from there.
        EventBus.getDefault().unregister(this);
        loadOffset = 0;
        loadFinished = false;
    }

    /**
     * Dispatches by item id. Home, which shows the close icon set by updateToolbar, leaves edit
     * mode. Every item, including unknown ones, is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == itemIdFeedback) {
            ReportHelper.recordEvent(getContext(), "feedback_count", "finish_click");
            new FeedbackIntentSender().openFeedback(getContext(), 2, "");
        } else if (itemId != itemIdEdit) {
            if (itemId != android.R.id.home) {
                if (itemId == itemIdDelete) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getString(StringIds.deleteConfirm));
                    builder.setNegativeButton(getString(StringIds.cancel), null);
                    builder.setPositiveButton(getString(StringIds.delete), (dialog, which) -> {
                        onDeleteConfirmed(dialog, which);
                    });
                    builder.show();
                } else if (itemId == itemIdSelectAll) {
                    // Acts as a toggle. It counts the non-placeholder records and how many of them
                    // are marked. If all are marked it unmarks them; otherwise it marks them all.
                    // Example: 3 records with 2 marked become 3 marked, and pressing again unmarks
                    // all 3. With no real records both counts are 0 and nothing changes.
                    int total = 0;
                    int deleted = 0;
                    for (Record eachRecord : records) {
                        if (eachRecord.getState() != 1000) {
                            total++;
                            if (eachRecord.isDeleted()) {
                                deleted++;
                            }
                        }
                    }

                    if (total == deleted) {
                        for (Record eachRecord : records) {
                            if (eachRecord.getState() != 1000) {
                                eachRecord.setDeleted(false);
                            }
                        }
                    } else {
                        for (Record eachRecord : records) {
                            if (eachRecord.getState() != 1000) {
                                eachRecord.setDeleted(true);
                            }
                        }
                    }

                    // Refreshes the selected-count title.
                    updateToolbar(true);
                    adapter.notifyDataSetChanged();
                }
            } else {
                exitEditMode();
            }
        } else {
            enterEditMode();
        }
        return true;
    }

    /**
     * Clears every selection mark, the placeholder's included, then restores the normal title and
     * menu.
     */
    public void exitEditMode() {
        currentMode = normalMode;
        for (Record record : this.records) {
            record.setDeleted(false);
        }
        showTip(false);
        updateToolbar(false);
        this.adapter.notifyDataSetChanged();
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Leaves edit mode before collecting the selection. The marks are not cleared here, so they
     * can still be read after the mode switch. When nothing is selected, no progress dialog
     * appears and no background work starts.
     */
    private void onDeleteConfirmed(DialogInterface dialogInterface, int which) {
        currentMode = normalMode;
        showTip(false);
        updateToolbar(false);
        adapter.notifyDataSetChanged();
        getActivity().supportInvalidateOptionsMenu();
        ArrayList<Record> selected = new ArrayList<>();
        for (Record record : records) {
            if (record.isDeleted() && record.getState() != 1000) {
                selected.add(record);
            }
        }
        if (!selected.isEmpty()) {
            // The progress dialog stays until message 1 arrives from deleteRecords.
            ProgressDialogHelper.showProgress(getContext(), getString(StringIds.delete).toLowerCase() + "...", false);
            int[] deletedCount = new int[1];
            deletedCount[0] = 0;
            BackgroundExecutor.getInstance().execute(() -> {
                deleteRecords(selected, deletedCount);
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FileEvent fileEvent) {
        // Inserts the placeholder at index 1, or appends it when the list has fewer than two
        // entries. Example: an empty list gets it at 0, a list of one gets it at 1, and a list of
        // five pushes the old second record to index 2.
        if (fileEvent.type == 11) {
            if (!this.placeholderAdded) {
                placeholderAdded = true;
                if (records.size() < defaultPosition + 1) {
                    Record record = new Record();
                    record.setState(1000);
                    records.add(record);
                } else {
                    Record record = new Record();
                    record.setState(1000);
                    records.add(defaultPosition, record);
                }
                BaseAdapter baseAdapter = this.adapter;
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Redraws after records were changed elsewhere. It does nothing before onCreateView sets the
     * adapter.
     */
    public void refreshList() {
        BaseAdapter baseAdapter = this.adapter;
        if (baseAdapter != null) {
            baseAdapter.notifyDataSetChanged();
            updateEmptyView();
        }
    }

    /**
     * Shows the storage tip and the selection title, then rebuilds the menu for editMode.
     */
    public void enterEditMode() {
        currentMode = editMode;
        showTip(true);
        updateToolbar(true);
        adapter.notifyDataSetChanged();
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Acts only when the host is FilesActivity and its toolbar is set. With selecting false it
     * restores the upper-cased files title and hides the up arrow. Otherwise the title shows the
     * count of marked non-placeholder records and a close icon serves as navigation.
     */
    public void updateToolbar(boolean selecting) {
        Toolbar toolbar;
        FilesActivity filesActivity;
        if (getActivity() == null || !(getActivity() instanceof FilesActivity)) {
            toolbar = null;
            filesActivity = null;
        } else {
            filesActivity = (FilesActivity) getActivity();
            toolbar = filesActivity.toolbar;
        }
        if (toolbar == null) {
            return;
        }
        if (!selecting) {
            filesActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            toolbar.setTitle(getString(StringIds.files).toUpperCase());
            return;
        }
        int count = 0;
        for (Record record : this.records) {
            if (record.isDeleted() && record.getState() != 1000) {
                count++;
            }
        }
        toolbar.setTitle(getString(StringIds.selectedCount, count + "").toUpperCase());
        filesActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(DrawableIds.navigationClose);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RecordRemovedEvent recordRemovedEvent) {
        if (getActivity() == null || recordRemovedEvent.recordId == 0 || this.records == null || this.adapter == null) {
            return;
        }
        Iterator<Record> it = this.records.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Record next = it.next();
            if (next.getId() == recordRemovedEvent.recordId) {
                this.records.remove(next);
                keepPlaceholderFirst();
                this.adapter.notifyDataSetChanged();
                updateEmptyView();
                if (!recordRemovedEvent.skipReload) {
                    reduceOffset(1);
                    loadMore();
                }
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent downloadEvent) {
        // Acts only on status -3 with a record attached. It adds only records whose index is 2 and
        // that List.contains, which compares with equals, does not find; the new record goes to
        // the top.
        if (getActivity() == null || this.records == null || this.adapter == null || downloadEvent.status != -3 || downloadEvent.task.getRecord() == null) {
            return;
        }
        Record record = (Record) downloadEvent.task.getRecord();
        if (record != null && record.getIndex() == 2 && !this.records.contains(record)) {
            this.records.add(0, record);
            keepPlaceholderFirst();
            this.adapter.notifyDataSetChanged();
            updateEmptyView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RecordUpdateEvent recordUpdateEvent) {
        if (this.records == null || this.adapter == null) {
            return;
        }
        Iterator<Record> it = this.records.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Record next = it.next();
            if (next.getId() == recordUpdateEvent.recordId) {
                next.setEnabled(true);
                next.setAttributes(recordUpdateEvent.attributes);
                this.adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RecordEditEvent recordEditEvent) {
        if (this.records == null || this.adapter == null) {
            return;
        }
        Iterator<Record> it = this.records.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Record next = it.next();
            if (next.getId() == recordEditEvent.record.getId()) {
                next.setFileName(recordEditEvent.record.getFileName());
                next.setStarred(true);
                this.adapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
