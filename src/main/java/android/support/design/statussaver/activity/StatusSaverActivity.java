/*
 * Lists the statuses found by StatusScanner in a two-column grid and lets the user select several
 * and copy them to the save directory. Each onResume calls loadStatuses, which scans on a worker
 * thread and passes the result to handler. Handler message 0 refills statuses, the list shared
 * with StatusAdapter, and rebuilds the menu. The menu depends on two things: whether statuses is
 * empty and whether adapter.selectionMode is on. The select item turns selection mode on and the
 * save item copies the marked items on another thread. Back leaves selection mode before it closes
 * the activity.
 */
package android.support.design.statussaver.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.statussaver.R;
import android.support.design.statussaver.StatusSaver;
import android.support.design.widget.activity.CommonAdActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AdManager;
import app.util.ReportHelper;
import app.util.AppSettings;
import unnamed.DimensionHelper;
import app.util.LocaleUtils;
import app.util.ProgressDialogHelper;
import app.download.PermissionHelper;
import unnamed.SpacingItemDecoration;
import unnamed.StatusAdapter;
import unnamed.StatusFileHelper;
import unnamed.StatusItem;
import unnamed.StatusScanner;
import unnamed.StorageDirectoryHelper;
import app.util.ToastUtil;


public class StatusSaverActivity extends AppCompatActivity {

    /**
     * Set from the "dark" intent extra. It picks the theme and status bar colours, decides whether
     * menu icons are tinted white, and is passed on to the help screen.
     */
    private boolean darkTheme;
    private Toolbar toolbar;
    private StatusAdapter adapter;
    /**
     * This same list object is handed to StatusAdapter, so it is cleared and refilled in place
     * rather than replaced. The adapter only shows the changes after notifyDataSetChanged.
     */
    private ArrayList<StatusItem> statuses = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Message 0: the scan finished, so put its statuses (msg.obj) in the list and refresh the grid
     * or show the help layout when it is empty.
     * Message 1: the bulk save is done, so leave selection mode. Message 2: at least one file was
     * saved.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ProgressDialogHelper.dismissProgress(StatusSaverActivity.this);
                    statuses.clear();
                    statuses.addAll((List<StatusItem>) msg.obj);

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    if (statuses.isEmpty()) {
                        recyclerView.setVisibility(View.GONE);
                        helpLayout.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        helpLayout.setVisibility(View.GONE);
                    }

                    // Rebuilds the menu, because which items exist depends on whether statuses is
                    // empty.
                    supportInvalidateOptionsMenu();

                    break;
                case 1:
                    ProgressDialogHelper.dismissProgress(StatusSaverActivity.this);
                    // With selection mode on, onBackPressed clears every selection, redraws the
                    // grid and restores the title instead of closing the activity.
                    onBackPressed();
                    break;
                case 2:
                    AdManager.getInstance().loadAd((Context) CommonAdActivity.getAdActivity(StatusSaverActivity.this));
                    ToastUtil.showToast(StatusSaverActivity.this, getString(R.string.saved_to_gallery), Toast.LENGTH_SHORT);
                    break;
            }
        }
    };
    private View helpLayout;

    /**
     * Item ids for the menu built in onCreateOptionsMenu. onOptionsItemSelected switches on them
     * in the same switch as android.R.id.home.
     */
    public final int selectMenuId = 0;
    public final int helpMenuId = 1;
    public final int downloadMenuId = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The locale is applied before the theme and layout, so the strings inflated below use the
        // chosen language.
        LocaleUtils.applyLocale(this, AppSettings.getInstance(this).getLanguageIndex());

        darkTheme = getIntent().getBooleanExtra("dark", false);

        if (darkTheme) {
            // setTheme runs before setContentView so the layout is inflated with the chosen theme.
            // From API 23 the app draws the status bar itself: translucency off, bar background
            // on, black colour, and cleared system UI flags so the icons stay light.
            setTheme(R.style.BaseDarkTheme);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));

                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        } else {
            setTheme(R.style.BaseLightTheme);

            // The light variant needs API 23 because SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only
            // from there. It turns the icons dark on the white bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        setContentView(R.layout.activity_status_saver);
        recyclerView = (RecyclerView) findViewById(R.id.rv_status);
        // The gap between grid cells is 4 dp converted to pixels. The 2 passed to
        // SpacingItemDecoration matches the span count of 2 given to GridLayoutManager below.
        int spacingInPixels = DimensionHelper.dpToPx(4.0F);
        recyclerView.addItemDecoration(new SpacingItemDecoration(2, spacingInPixels));
        helpLayout = findViewById(R.id.status_saver_help_layout);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new StatusAdapter(this, statuses);
        recyclerView.setAdapter(adapter);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.status_saver_app_name));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (darkTheme) {
            // Only the dark theme swaps in the black background for the how-it-works layout.
            findViewById(R.id.how_it_works_layout).setBackgroundResource(R.drawable.status_black_background);
        }

        findViewById(R.id.tv_open_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens when no callback has been registered. The same holds for the
                // banner below.
                if (StatusSaver.callback != null) {
                    StatusSaver.callback.openApp("com.whatsapp", false);
                }
            }
        });

        // ad banner
        LinearLayout mBannerView = (LinearLayout) findViewById(R.id.ad_layout);
        if (StatusSaver.callback != null) {
            StatusSaver.callback.showBanner(mBannerView);
        }

        AdManager.getInstance().loadAd(CommonAdActivity.getAdActivity(StatusSaverActivity.this));

        // Asks for storage access with no callback. The scan in onResume runs whether or not
        // access is granted.
        PermissionHelper.checkStoragePermission(StatusSaverActivity.this, null);


    }

    @Override
    protected void onResume() {
        super.onResume();

        // A scan on every resume picks up statuses added while the activity was in the background,
        // including after returning from the help screen.
        loadStatuses();
    }

    public void loadStatuses(){
        // Handler message 0 closes this dialog once the scan result arrives.
        ProgressDialogHelper.showProgress(this, getString(R.string.waiting).toLowerCase() + "...", false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The scan runs on the worker thread; message 0 then refills the list and refreshes
                // the grid and the menu on the UI thread.
                handler.obtainMessage(0, StatusScanner.scanStatuses()).sendToTarget();
            }
        }).start();



    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AdManager.getInstance().loadAd((Context) CommonAdActivity.getAdActivity(StatusSaverActivity.this));


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is generated dynamically.
        menu.clear();

        // With an empty list no items are added, so the toolbar shows only the up arrow. In
        // selection mode only the save item appears; otherwise the select and help items appear.
        if (statuses.size() > 0) {
            if (adapter != null && adapter.selectionMode) {
                MenuItem item2 = menu.add(Menu.NONE, downloadMenuId, Menu.NONE, "");
                item2.setIcon(R.drawable.status_ic_save_black_24dp);

                final Drawable icon = item2.getIcon();
                if (icon != null) {
                    if (darkTheme) {
                        // mutate gives this icon its own drawable state, so the white tint does
                        // not change other uses of the same drawable resource.
                        icon.mutate();
                        icon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    }
                }
                MenuItemCompat.setShowAsAction(item2, MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                MenuItem item1 = menu.add(Menu.NONE, selectMenuId, Menu.NONE, getString(R.string.select).toLowerCase());
                item1.setIcon(R.drawable.status_ic_action_tabs);

                final Drawable icon = item1.getIcon();
                if (icon != null) {
                    if (darkTheme) {
                        icon.mutate();
                        icon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    }
                }
                MenuItemCompat.setShowAsAction(item1, MenuItem.SHOW_AS_ACTION_ALWAYS);


                MenuItem item2 = menu.add(Menu.NONE, helpMenuId, Menu.NONE, getString(R.string.how_it_works).toLowerCase());
                item2.setIcon(R.drawable.status_ic_help_black_24dp);

                final Drawable icon2 = item2.getIcon();
                if (icon2 != null) {
                    if (darkTheme) {
                        icon2.mutate();
                        icon2.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    }
                }
                MenuItemCompat.setShowAsAction(item2, MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                ReportHelper.logEvent(this, "status saver" , "click home back");
                break;
            case selectMenuId:
                if (adapter != null) {
                    // After selection mode is turned on, updateSelectionTitle counts the marked
                    // items and rebuilds the menu. The rebuilt menu swaps the select and help
                    // items for the save item.
                    adapter.selectionMode = true;
                    adapter.notifyDataSetChanged();
                    updateSelectionTitle(true);
                }
                break;
            case downloadMenuId:

                // Same pattern as the other screens: a true return means access is already held
                // and the save starts now. Otherwise the callback starts it after the grant.
                if (PermissionHelper.checkStoragePermission(this, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        saveSelectedStatuses();
                    }
                })) {
                    saveSelectedStatuses();
                }

                ReportHelper.logEvent(this, "status saver" , "click download");

                break;
            case helpMenuId:
                Intent intent = new Intent(StatusSaverActivity.this, StatusSaverHelpActivity.class);
                // The help screen gets the same dark flag so its theme matches this one.
                intent.putExtra("dark", darkTheme);
                startActivity(intent);

                ReportHelper.logEvent(this, "status saver" , "click help");
                break;
        }

        return true;
    }

    public void saveSelectedStatuses() {
        ProgressDialogHelper.showProgress(this, getString(R.string.waiting).toLowerCase() + "...", false);
        // A copy of the list, so a rescan on resume does not change what this save goes through.
        final ArrayList<StatusItem> items = new ArrayList<>(statuses);

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean downloaded = false;
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isSelected()) {
                        // Each selected item is copied under its own file name into the save
                        // directory. downloaded records whether any copy returned true. For
                        // example, with three items selected and one successful copy, the thread
                        // sends message 1 and then message 2.
                        if (StatusFileHelper.copyFile(StatusSaverActivity.this, new File(items.get(i).getPath()), new File(StorageDirectoryHelper.getSaveDirectory(StatusSaverActivity.this), items.get(i).getFileName()))) {
                            downloaded = true;
                        }
                    }
                }

                // Message 1 is sent whatever the copy results were, so the progress dialog closes
                // and selection mode ends even when nothing was saved.
                handler.sendEmptyMessage(1);

                // With nothing saved there is no toast, only the exit from selection mode.
                if (downloaded) {
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * Both public hooks, this one and onStatusSelectionChanged, only recount the selection and
     * refresh the title and the menu.
     */
    public void enterSelectionMode() {
        updateSelectionTitle(true);
    }

    public void onStatusSelectionChanged() {
        updateSelectionTitle(true);
    }

    /**
     * With enable true it counts the items marked selected and formats the count into
     * R.string.selected; five marked items pass "5" into that string. With false it restores the
     * app name. Either way the menu is rebuilt. It returns early if onCreate has not yet set the
     * toolbar.
     */
    public void updateSelectionTitle(boolean enable){
        if (toolbar == null) {
            return;
        }

        if (enable) {
            int selectedItems = 0;
            for (int i = 0; i < statuses.size(); i++) {
                if (statuses.get(i).isSelected()) {
                    selectedItems++;
                }
            }

            String title = getString(R.string.selected, "" + selectedItems);
            toolbar.setTitle(title);
        } else {
            toolbar.setTitle(getString(R.string.status_saver_app_name));
        }

        supportInvalidateOptionsMenu();
    }


    @Override
    public void onBackPressed(){
        if (adapter != null && adapter.selectionMode) {
            adapter.selectionMode = false;
            // Every item's flag is cleared, so the next time selection mode is entered the count
            // starts at zero.
            for (int i = 0; i < statuses.size(); i++) {
                statuses.get(i).setSelected(false);
            }
            adapter.notifyDataSetChanged();
            updateSelectionTitle(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionHelper gets the result first, so it can run a pending callback such as
        // saveSelectedStatuses after the user grants access.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
