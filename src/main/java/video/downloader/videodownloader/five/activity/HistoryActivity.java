/*
 * Lists browsing history from HistoryStore through a HistoryAdapter and lets the user open,
 * report, copy, delete or clear entries. Store reads and writes run on BackgroundExecutor. Their
 * results return through runOnUiThread to update the adapter and call invalidateOptionsMenu, which
 * reruns onCreateOptionsMenu so the clear item hides when the list is empty. The list reloads on
 * each resume, and tapping a row returns its url as the activity result and closes the screen.
 */
package video.downloader.videodownloader.five.activity;

import app.download2.BackgroundExecutor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;

import adapters.HistoryAdapter;
import app.adloader.RewardedAdLoader;
import app.permission.PermissionActivity;
import bootstrap.ActivityBootstrap;
import app.res.LayoutIds;
import res.MenuIds;
import app.res.StringIds;
import app.res.ViewIds;
import startup.ActivityStartup;

import dialogs.FeedbackDialog;

import events.LoadUrlEvent;

import app.history.HistoryItem;

import data.HistoryStore;

import video.downloader.videodownloader.app.BrowserApp;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class HistoryActivity extends PermissionActivity implements HistoryAdapter.OnItemMenuClickListener {

    private Toolbar toolbar;

    private HistoryAdapter historyAdapter;

    /**
     * Runs on the UI thread after the store delete. The menu rebuild rechecks whether the clear
     * item should show.
     */
    private void onRecordDeleted(HistoryItem historyItem) {
        updateAdapterItem(historyItem);
        invalidateOptionsMenu();
    }

    /**
     * Runs on a BackgroundExecutor thread, started from the shareButton menu item. The entry is
     * removed from the store by URL on that thread, and the adapter is updated only back on the UI
     * thread.
     */
    private void deleteRecord(HistoryItem historyItem) {
        HistoryStore.getInstance().removeHistoryItem(this, historyItem.getUrl());
        runOnUiThread(new Runnable() {
            public final void run() {
                onRecordDeleted(historyItem);
            }
        });
    }

    /**
     * Returns true for the four handled ids and false for any other. historyPage posts a
     * LoadUrlEvent and closes, motionPage opens a FeedbackDialog with the URL and title,
     * playerPage copies the URL, and shareButton deletes the entry in the background.
     */
    private boolean onHistoryMenuItemClick(HistoryItem historyItem, MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == ViewIds.historyPage) {
            EventBus.getDefault().post(new LoadUrlEvent(historyItem.getUrl(), true));
            finish();
            return true;
        }
        if (itemId == ViewIds.motionPage) {
            new FeedbackDialog(this).show(historyItem.getUrl(), historyItem.getTitle());
            return true;
        }
        if (itemId == ViewIds.playerPage) {
            BrowserApp.copyToClipboard(this, historyItem.getUrl());
            return true;
        }
        if (itemId == ViewIds.shareButton) {
            BackgroundExecutor.getInstance().submit(new Runnable() {
                public final void run() {
                    deleteRecord(historyItem);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Returns the tapped entry's URL under the url key with RESULT_OK, then closes.
     */
    private void onHistoryItemClick(AdapterView adapterView, View view, int position, long id) {
        HistoryItem historyItem = this.historyAdapter.getItem(position);
        Intent intent = new Intent();
        intent.putExtra("url", historyItem.getUrl());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onRecordsLoaded(List list) {
        setRecords(list);
        invalidateOptionsMenu();
    }

    /**
     * Runs on a background thread and reads the list there. onRecordsLoaded then runs on the UI
     * thread, swapping the adapter items and rebuilding the menu.
     */
    private void loadRecords() {
        final List list = HistoryStore.getInstance().getHistory(this);
        runOnUiThread(new Runnable() {
            public final void run() {
                onRecordsLoaded(list);
            }
        });
    }

    /**
     * Starts the load chain; onResume calls it each time.
     */
    private void loadRecordsAsync() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            public final void run() {
                loadRecords();
            }
        });
    }

    private void setRecords(List<HistoryItem> list) {
        this.historyAdapter.replaceItems(list);
    }

    /**
     * Yes clears the store on BackgroundExecutor and then empties the adapter on the UI thread. No
     * has a null listener and only dismisses the dialog.
     */
    private void showClearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(StringIds.url_history_title));
        builder.setMessage(getResources().getString(StringIds.dialog_clear_history)).setPositiveButton(getResources().getString(StringIds.permit), new DialogInterface.OnClickListener() {
            private void clearAllRecords() {
                HistoryActivity.this.historyAdapter.clearItems();
                HistoryActivity.this.invalidateOptionsMenu();
            }

            private void deleteAllRecords() {
                HistoryStore.getInstance().clearHistory(HistoryActivity.this);
                HistoryActivity.this.runOnUiThread(new Runnable() {
                    public final void run() {
                        clearAllRecords();
                    }
                });
            }

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                BackgroundExecutor.getInstance().submit(new Runnable() {
                    public final void run() {
                        deleteAllRecords();
                    }
                });
            }
        }).setNegativeButton(getResources().getString(StringIds.no), (DialogInterface.OnClickListener) null).create().show();
    }

    @Override
    public void onMenuClick(View view, HistoryItem historyItem) {
        // The popup is anchored to the tapped row's view and aligned to its end edge. Item clicks
        // go to onHistoryMenuItemClick with that row's entry.
        PopupMenu popupMenu = new PopupMenu(this, view, GravityCompat.END);
        popupMenu.inflate(MenuIds.history_menu_item);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public final boolean onMenuItemClick(MenuItem menuItem) {
                return onHistoryMenuItemClick(historyItem, menuItem);
            }
        });
        popupMenu.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityBootstrap.attach(this);
        ActivityStartup.attach(this);
        setContentView(LayoutIds.activity_history);
        edgeToEdge(findViewById(ViewIds.toolbarLayout));
        this.toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(this.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The historyPage2 view is shown in place of the list while the adapter is empty.
        final ListView listView = (ListView) findViewById(ViewIds.history_list);
        listView.setEmptyView(findViewById(ViewIds.historyPage2));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
                onHistoryItemClick(adapterView, view, position, id);
            }
        });
        // The adapter starts empty; onResume fills it.
        this.historyAdapter = new HistoryAdapter(this);
        listView.setAdapter(this.historyAdapter);
        if (RewardedAdLoader.getInstance().isAdAvailable(this) && RewardedAdLoader.getInstance().hasNativeAdLoaded()) {
            RewardedAdLoader.getInstance().showAd(this, null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.history, menu);
        HistoryAdapter historyAdapter2 = this.historyAdapter;
        // The clear item, settingPageIV, is hidden when there is no adapter or no entry.
        if (historyAdapter2 == null || historyAdapter2.isEmpty()) {
            menu.findItem(ViewIds.settingPageIV).setVisible(false);
        } else {
            menu.findItem(ViewIds.settingPageIV).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // A null item falls through to the superclass.
        if (menuItem != null) {
            int itemId = menuItem.getItemId();
            if (itemId == 16908332) {
                onBackPressed();
                return true;
            } else if (itemId == ViewIds.settingPageIV) {
                showClearDialog();
                return true;
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on each resume, so entries added or deleted elsewhere appear.
        if (this.historyAdapter != null) {
            loadRecordsAsync();
        }
    }

    public void updateAdapterItem(HistoryItem historyItem) {
        HistoryAdapter historyAdapter2 = this.historyAdapter;
        // Does nothing if the adapter has not been created yet.
        if (historyAdapter2 != null) {
            historyAdapter2.updateItem(historyItem);
        }
    }
}
