/*
 * Runs a three-page files screen: page 0 is a placeholder, page 1 is a FilesFragment given the
 * optional curRecordId, and page 2 is a FileListFragment. Swiping is off, so pages change only
 * through the bottom navigation bar or a TabSwitchEvent. currentTab mirrors the selected page and
 * steers refreshCurrentFragment, which runs after a delayed handler message and on each selection
 * of page 1 or 2. Two TipPopup badges on the bottom tabs show the task count and the stored badge
 * count, and are redrawn on layout changes, on ListChangedEvent and on resume. The screen leaves
 * for MainTabsActivity through the bottom bar or the back key, after setRateFlag records whether
 * page 2 was showing.
 */
package video.downloader.videodownloader.five.activity;

import app.files.adapter.FragmentTabAdapter;
import app.adloader.AppOpenAdLoader;
import app.adloader.BannerAdLoader;
import app.adloader.RewardedAdLoader;
import adstate.AdState;
import badge.TipPopup;
import app.permission.PermissionActivity;
import app.task.DownloadCallbacks;
import app.download.DownloadActions;
import app.download.DownloadNotificationManager;
import app.download.DownloadScanner;
import app.download.FeedbackIntentSender;
import events.CloseEvent;
import events.ListChangedEvent;
import feedback.FeedbackLauncher;
import app.files.FileListFragment;
import app.files.FilesFragment;
import app.files.PlaceholderFragment;
import monitoring.ActivityMonitor;
import app.records.RecordDao;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import resume.ResumeAdEvent;
import tabs.TabSwitchEvent;
import tracking.ActivityTracker;
import app.util.AppConfig;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.WakeLockTaskManager;

import org.greenrobot.eventbus.Subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.supprot.design.widgit.open_ad.AppOpenManager;
import android.supprot.design.widgit.view.MyViewPager;
import android.supprot.design.widgit.vo.Record;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.RateFileLife;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import video.downloader.videodownloader.activity.AllPlayerActivity;
import video.downloader.videodownloader.activity.MainTabsActivity;

public class FilesActivity extends PermissionActivity {
    /**
     * Its title switches between done_title_pre for page 1 and done_title for page 2, both
     * upper-cased.
     */
    public Toolbar toolbar;

    /**
     * onCreate disables scrolling, so page changes come only from the bottom bar or a
     * TabSwitchEvent. onPause, onResume and the ListChangedEvent handler use it without a null
     * check.
     */
    private MyViewPager viewPager;

    /**
     * Page 1. While its selectionMode is 1, the back key or a switch to page 2 ends that mode
     * first.
     */
    private FilesFragment downloadingFragment;

    /**
     * Page 2. While its currentMode is 1, the back key or a switch to page 1 calls exitEditMode
     * first.
     */
    private FileListFragment completedFragment;

    /**
     * showFirstTabTip creates it on first use. A ListChangedEvent redraws it only once it is
     * non-null.
     */
    private TipPopup firstTabTip;

    private BottomNavigationItemView firstTabItem;

    /**
     * Updated on each layout pass of firstTabItem. The tip's horizontal offset is 30% of this
     * width, so a 200 px tab gives an offset of 60.
     */
    private float firstTabWidth;

    /**
     * Created on first use like firstTabTip, but its badge shows the count stored in AppSettings
     * rather than the task count.
     */
    private TipPopup secondTabTip;

    private BottomNavigationItemView secondTabItem;

    private float secondTabWidth;

    private final int defaultTab = 0;

    /**
     * A message with what 0 calls refreshCurrentFragment. onCreate posts one with a 300 ms delay,
     * and onDestroy removes pending ones before nulling the field.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                refreshCurrentFragment();
            }
        }
    };

    /**
     * Set when onCreate hands off to MainTabsActivity. While it is set, onCreate and onResume skip
     * DownloadScanner initialization.
     */
    private boolean redirected;

    /**
     * onCreate and onPageSelected set it; refreshCurrentFragment and getCurrentTab read it.
     */
    private int currentTab;

    /**
     * Always returns true, so every item is accepted as selected. homePage1 leaves for
     * MainTabsActivity. packagePage1 zeroes the badge count in memory only, since onPause and
     * onResume do the saving, and redraws the second tip with that zero.
     */
    private boolean handleNavigationItem(MenuItem menuItem) {
        if (menuItem.getItemId() == ViewIds.homePage1) {
            setRateFlag();
            openMainTabs();
        } else if (menuItem.getItemId() == ViewIds.packagePage1) {
            AppSettings.getInstance(this).setBadgeCount(0);
            showSecondTabTip();
        }
        return true;
    }

    /**
     * Only the new width is used and the layout coordinates are ignored. Redrawing on every layout
     * keeps the tip offset in step with the tab's size.
     */
    private void onFirstTabLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        firstTabWidth = (float) firstTabItem.getWidth();
        showFirstTabTip();
    }

    /**
     * Skipped while page 2 is showing, the same rule the ListChangedEvent handler applies.
     */
    private void onSecondTabLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        secondTabWidth = (float) secondTabItem.getWidth();
        if (viewPager.getCurrentItem() != 2) {
            showSecondTabTip();
        }
    }

    /**
     * Page 1 refreshes the downloading adapter, page 2 reloads the completed list, and page 0 or
     * any other value does nothing. The null checks cover a call made before the fragments are
     * assigned.
     */
    private void refreshCurrentFragment() {
        int i = currentTab;
        if (i != 1) {
            if (i == 2) {
                FileListFragment fileListFragment = completedFragment;
                if (fileListFragment != null) {
                    fileListFragment.refreshList();
                }
            }
        } else if (downloadingFragment != null) {
            downloadingFragment.refreshAdapter();
        }
    }

    /**
     * The gravity is one of two fixed constants, picked by layout direction. The offset is 30% of
     * the tab width, and the badge is the task count from WakeLockTaskManager.
     */
    private void showFirstTabTip() {
        if (firstTabTip == null) {
            firstTabTip = new TipPopup(this);
        }
        int i = AppUtils.isRtl() ? 8388659 : 8388661;
        firstTabTip.anchorTo(firstTabItem).setGravity(i).setOffset(firstTabWidth * 0.3f, 0.0f, false).setBadgeCount(WakeLockTaskManager.getInstance().getTaskCount());
    }

    /**
     * Built the same way as the first tip, but using the AppSettings badge count. Selecting
     * packagePage1, or being on page 2 in onPause or onResume, resets that count to 0.
     */
    private void showSecondTabTip() {
        if (secondTabTip == null) {
            secondTabTip = new TipPopup(this);
        }
        int i = AppUtils.isRtl() ? 8388659 : 8388661;
        secondTabTip.anchorTo(secondTabItem).setGravity(i).setOffset(secondTabWidth * 0.3f, 0.0f, false).setBadgeCount(AppSettings.getInstance(this).getBadgeCount());
    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing MainTabsActivity forward
     * rather than stacked. "notifyClick" is passed on unchanged and defaults to false. onKeyDown
     * repeats these same steps.
     */
    private void openMainTabs() {
        Intent intent = new Intent(this, MainTabsActivity.class);
        intent.putExtra("notifyClick", getIntent().getBooleanExtra("notifyClick", false));
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
        AppUtils.removeActivityTransition(this);
    }

    /**
     * RateFileLife.leftFromCompletedPage is set only when leaving from page 2 while the completed fragment exists.
     */
    private void setRateFlag() {
        MyViewPager myViewPager = viewPager;
        if (myViewPager != null && completedFragment != null && myViewPager.getCurrentItem() == 2) {
            RateFileLife.leftFromCompletedPage = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the feedback request launches FeedbackLauncher.
        if (requestCode == FeedbackIntentSender.feedbackRequestCode && resultCode == RESULT_OK) {
            new FeedbackLauncher().launch(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTracker.attach(this);
        ActivityMonitor.attach(this);
        setContentView(LayoutIds.activity_files);
        edgeToEdge(findViewById(ViewIds.content));
        getLifecycle().addObserver(new RateFileLife(this, getString(StringIds.playerTag), new FeedbackIntentSender()));
        // Defaults to page 2. NotificationActivity passes 1 and NotificationFinishActivity passes
        // 2.
        int startPage = getIntent().getIntExtra("position", 2);
        // Stays -1 unless the caller sent curRecordId, and is handed to the page 1 fragment.
        long curRecordId = -1;
        if (getIntent().hasExtra("curRecordId")) {
            curRecordId = getIntent().getLongExtra("curRecordId", -1);
        }
        this.toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        // Only pages 1 and 2 set a title, so starting on page 0 keeps the layout's title. Page 2
        // also cancels stale download notifications, as onPageSelected does.
        if (startPage == 1) {
            this.toolbar.setTitle(getString(StringIds.done_title_pre).toUpperCase());
        } else if (startPage == 2) {
            this.toolbar.setTitle(getString(StringIds.done_title).toUpperCase());
            DownloadNotificationManager.getInstance().cancelStaleNotifications(this);
        }
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        BottomNavigationViewEx bottomNavigationViewEx = (BottomNavigationViewEx) findViewById(ViewIds.navigationView);
        this.viewPager = (MyViewPager) findViewById(ViewIds.viewPager);
        // The list order must match the numbers passed to newInstance, because position checks
        // throughout the class use 0, 1 and 2.
        ArrayList pages = new ArrayList();
        pages.add(PlaceholderFragment.newInstance(0));
        FilesFragment filesFragment = FilesFragment.newInstance(1, curRecordId);
        this.downloadingFragment = filesFragment;
        pages.add(filesFragment);
        FileListFragment fileListFragment = FileListFragment.newInstance(2);
        this.completedFragment = fileListFragment;
        pages.add(fileListFragment);
        this.viewPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), pages));
        this.viewPager.setEnableScroll(false);
        this.viewPager.setCurrentItem(startPage);
        // A limit of 3 covers every page from any position, so all three fragments stay created
        // and the stored references remain attached.
        this.viewPager.setOffscreenPageLimit(3);
        bottomNavigationViewEx.setCurrentItem(startPage);
        // setCurrentItem ran before the page listener was added, so onPageSelected did not fire
        // for the start page and currentTab must be set here.
        this.currentTab = startPage;
        bottomNavigationViewEx.setupWithViewPager(this.viewPager, false);
        bottomNavigationViewEx.setOnNavigationItemSelectedListener(menuItem -> handleNavigationItem(menuItem));
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Ends selection or edit mode on the page being left, then sets the title. currentTab
            // is updated before the refresh because refreshCurrentFragment reads it, and page 0
            // skips the refresh.
            public void onPageSelected(int position) {
                if (position == 1) {
                    if (FilesActivity.this.completedFragment != null && FilesActivity.this.completedFragment.currentMode == 1) {
                        FilesActivity.this.completedFragment.exitEditMode();
                    }
                    FilesActivity.this.toolbar.setTitle(FilesActivity.this.getString(StringIds.done_title_pre).toUpperCase());
                } else if (position == 2) {
                    if (FilesActivity.this.downloadingFragment != null && FilesActivity.this.downloadingFragment.selectionMode == 1) {
                        FilesActivity.this.downloadingFragment.exitSelectionMode();
                    }
                    FilesActivity.this.toolbar.setTitle(FilesActivity.this.getString(StringIds.done_title).toUpperCase());
                    DownloadNotificationManager.getInstance().cancelStaleNotifications(FilesActivity.this);
                }
                FilesActivity.this.currentTab = position;
                if (position != 0) {
                    FilesActivity.this.refreshCurrentFragment();
                }
            }
        });
        this.firstTabItem = (BottomNavigationItemView) bottomNavigationViewEx.findViewById(ViewIds.downloadPage1);
        this.firstTabItem.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                FilesActivity.this.onFirstTabLayoutChange(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
            }
        });
        this.secondTabItem = (BottomNavigationItemView) bottomNavigationViewEx.findViewById(ViewIds.packagePage1);
        this.secondTabItem.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                FilesActivity.this.onSecondTabLayoutChange(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
            }
        });
        // Refreshes the start page once, 300 ms later, through refreshHandler.
        this.refreshHandler.sendEmptyMessageDelayed(0, 300);
        // A record_id extra opens that record at once. Lookup or open failures are printed and
        // ignored, so the rest of onCreate still runs.
        if (getIntent().hasExtra("record_id")) {
            try {
                Record findRecordById = RecordDao.getInstance().findRecordById(this, getIntent().getLongExtra("record_id", -1));
                if (findRecordById != null) {
                    AppOpenManager.e = true;
                    DownloadActions.openRecord(this, findRecordById);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Without a DownloadCallbacks instance the screen redirects to MainTabsActivity. Calling
        // finish() does not stop onCreate, so the redirected flag is what keeps the scanner below,
        // and the one in onResume, from starting.
        if (DownloadCallbacks.instance == null) {
            this.redirected = true;
            openMainTabs();
        }
        if (!this.redirected) {
            DownloadScanner.getInstance().initialize(this);
        }
        // The ad is shown only when the rewarded loader reports an ad available and a native ad
        // loaded, and no callback is passed.
        if (RewardedAdLoader.getInstance().isAdAvailable(this) && RewardedAdLoader.getInstance().hasNativeAdLoaded()) {
            RewardedAdLoader.getInstance().showAd(this, null);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending refresh messages are dropped before the handler reference is cleared. The shared
        // banner loader's view is then removed and the loader released.
        super.onDestroy();
        this.refreshHandler.removeMessages(0);
        this.refreshHandler = null;
        BannerAdLoader instance = AdState.bannerLoader;
        instance.removeView();
        instance.release(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListChangedEvent dataSetChangedEvent) {
        if (this.firstTabTip != null) {
            showFirstTabTip();
        }
        if (this.secondTabTip != null && this.viewPager.getCurrentItem() != 2) {
            showSecondTabTip();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back first ends selection mode on page 1, or edit mode on page 2.
        // Only when neither mode is on does it leave for MainTabsActivity.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        MyViewPager myViewPager = this.viewPager;
        if (myViewPager != null) {
            FilesFragment filesFragment = this.downloadingFragment;
            if (filesFragment != null && myViewPager.getCurrentItem() == 1 && this.downloadingFragment.selectionMode == 1) {
                this.downloadingFragment.exitSelectionMode();
                return true;
            }
        }
        MyViewPager myViewPager2 = this.viewPager;
        if (!(myViewPager2 == null || this.completedFragment == null || myViewPager2.getCurrentItem() != 2 || this.completedFragment.currentMode != 1)) {
            this.completedFragment.exitEditMode();
            return true;
        }
        setRateFlag();
        Intent intent = new Intent(this, MainTabsActivity.class);
        intent.putExtra("notifyClick", getIntent().getBooleanExtra("notifyClick", false));
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
        AppUtils.removeActivityTransition(this);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing on page 2 zeroes the badge count and saves it.
        if (this.viewPager.getCurrentItem() == 2) {
            AppSettings.getInstance(this).setBadgeCount(0);
            AppSettings.getInstance(this).save(this);
        }
        AdState.bannerLoader.onLoadStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the same reset as onPause, then redraws the second tip so it shows the zero.
        if (this.viewPager.getCurrentItem() == 2) {
            AppSettings.getInstance(this).setBadgeCount(0);
            AppSettings.getInstance(this).save(this);
            showSecondTabTip();
        }
        BannerAdLoader instance = AdState.bannerLoader;
        instance.reset();
        instance.loadAd(this);
        // On first start this follows the same call in onCreate, so initialize runs twice unless
        // the screen was redirected.
        if (!this.redirected) {
            DownloadScanner.getInstance().initialize(this);
        }
    }

    public int getCurrentTab() {
        return this.currentTab;
    }

    /**
     * Changes the page only when it differs. onPageSelected then updates the title and currentTab
     * and does the refresh. NotificationActivity posts 1 and NotificationFinishActivity posts 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TabSwitchEvent tabSwitchEvent) {
        MyViewPager myViewPager = this.viewPager;
        if (myViewPager != null && myViewPager.getCurrentItem() != tabSwitchEvent.tab) {
            this.viewPager.setCurrentItem(tabSwitchEvent.tab);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResumeAdEvent resumeAdEvent) {
        // An app-open ad is shown only when isResumeAdEnabled holds and converted is false.
        // converted is always cleared afterwards.
        if (AppConfig.isResumeAdEnabled(this) && !AllPlayerActivity.converted) {
            AppOpenAdLoader.getInstance().showAd(this, null);
        }
        AllPlayerActivity.converted = false;
    }

    /**
     * Any CloseEvent closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CloseEvent closeEvent) {
        finish();
    }
}
