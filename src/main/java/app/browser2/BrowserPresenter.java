/*
 * Manages browser tabs for a HostActivity: a list of LightningView tabs, the current tab, and a
 * capped pool of PlayerView web views shared among them. When the pool is full, the view with the
 * oldest timestamp tag has its state saved to a "<timestamp>.tab" file and is destroyed; its tab
 * keeps only URL and title until switchToTab gives it a new view and restores the file in the
 * background. handleLaunchIntent starts the session: it queues restoreSavedTabs off the UI thread,
 * which reads and deletes SAVED_TABS.parcel and then rebuilds tabs on the UI thread. saveTabs
 * writes nothing until that read is done. Matching timestamps on tabs, view tags and file names
 * tie tabs, views and saved state together.
 */
package app.browser2;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.supprot.design.widgit.view.PlayerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.browser.LightningView;
import app.download2.BackgroundExecutor;
import app.res.ViewIds;
import app.util.AppConfig;
import app.util.SettingsStore;
import tabs.HostActivity;
import app.ui.DialogHelper;
import feedback.BundleFileStore;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import splash.StartInquiryDialogHelper;
import app.support.SupportChecker;
import video.downloader.videodownloader.activity.MainActivity;

public class BrowserPresenter {

	/**
	 * Set for ten seconds after a launch intent with a URL, then cleared by a delayed post in
	 * handleLaunchIntent.
	 */
	public static boolean externalLaunch;
    private final HostActivity activity;
    /**
     * Positions in this list are the positions passed to selectTab, closeTab and the activity's
     * onTabAdded and onTabRemoved callbacks.
     */
    private final List<LightningView> tabs = new ArrayList<>(1);
    /**
     * Null after launch, after release, or after the shown tab is closed; getCurrentTabIndex then
     * returns -1.
     */
    private LightningView currentTab;
    /**
     * Starts true so saveTabs cannot write an empty state over SAVED_TABS.parcel before that file
     * has been read.
     */
    private boolean saveSuspended = true;
    /**
     * Holds every live view made by obtainWebView. Its size is limited by
     * AppConfig.getWebViewCacheSize, not by the tab count, so there can be more tabs than views.
     */
    private final ArrayList<PlayerView> webViewPool = new ArrayList<>();

    /**
     * Upper limit on open tabs. afterTabAdded and openNewTab close the tab with the smallest
     * timestamp when this limit is reached.
     */
    private int maxTabs = 10;

    public BrowserPresenter(@NonNull HostActivity activity) {
        super();
        this.activity = activity;
        this.maxTabs = AppConfig.getMaxTabs(activity);
		// On API level R, devices from one manufacturer get a fixed limit of 6, whatever AppConfig
		// returns.
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
			if ("vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
				maxTabs = 6;
			}
		}
    }

    /**
     * Runs on the background executor. The file is deleted as soon as it is read, so a later
     * launch does not restore it again, and saving is turned back on here.
     */
    private void restoreSavedTabs(HostActivity activity, String url) {
		Bundle bundle = BundleFileStore.readBundle(activity, "SAVED_TABS.parcel");

		BundleFileStore.deleteBundle(activity, "SAVED_TABS.parcel");
        saveSuspended = false;
        // rebuild the tabs on the UI thread
       activity.runOnUiThread(() -> restoreTabs(bundle, activity, url));
    }
    
    /**
     * The file name is the tab's timestamp at write time, the same key that switchToTab and
     * deleteTabFile use to find it.
     */
    private void saveTabFile(Bundle bundle, LightningView tab) {
    	BundleFileStore.writeBundleFile(bundle, new File(activity.getFilesDir(), tab.getTimestamp() + ".tab"));
    }
    
    private static void writeSavedTabs(Context context, Bundle bundle) {
		BundleFileStore.writeBundle(context, bundle, "SAVED_TABS.parcel");
	}

	private static void clearExternalLaunch() {
		externalLaunch = false;
	}

    /**
     * Pauses and deactivates the previous tab, then gives the new tab a fresh timestamp so it
     * counts as the most recently used when views are evicted.
     */
    private void switchToTab(@Nullable LightningView tab) {
        Log.d("BrowserPresenter", "On tab changed");
        if (tab == null) {
            return;
        }
        // A tab whose view was evicted gets a new view. A replacement LightningView takes its
        // index in tabs and keeps the old timestamp, so the saved file name still matches.
        if (tab.getWebView() == null) {
            final PlayerView webView = obtainWebView();
            if (webView == null) {
                return;
            }
            LightningView replacement = new LightningView(activity, "", webView);
            replacement.setTimestamp(tab.getTimestamp());
            replacement.setUrl(tab.getUrl());
            replacement.setTitle(tab.getTitle());
            int idx = findTabIndex(tab);
            tabs.set(idx, replacement);
            tab = replacement;
        }
        if(currentTab != null) {
        	currentTab.pauseWebView();
        	currentTab.setActive(false);
        }
        // The view tag holds the timestamp of the tab that last used the view. A mismatch means
        // this view does not yet show this tab's state, so the saved file, if any, is loaded off
        // the UI thread. Example: a tab stamped 1000 on a new, untagged view (read as 0) loads
        // 1000.tab.
        Object object = tab.getWebView().getTag(ViewIds.tabTimeTag);
        long viewTimestamp = object instanceof Long ? (Long) object : 0;
        if (viewTimestamp != tab.getTimestamp()) {
	        final File saveFile = new File(activity.getFilesDir(), tab.getTimestamp() + ".tab");
	        if (saveFile.exists()) {
	        	final LightningView restoredTab = tab;
		        BackgroundExecutor.getInstance().execute(() -> restoreTabFromFile(saveFile, restoredTab));
	        }
        }
        tab.resumeTimers();
        tab.resumeWebView();
        tab.setActive(true);
        // This new timestamp is set after the file lookup above, which needs the old one. Tagging
        // the view with it marks the view as recently used for obtainWebView.
        tab.setTimestamp(System.currentTimeMillis());
        tab.getWebView().setTag(ViewIds.tabTimeTag, tab.getTimestamp());

        currentTab = tab;
        activity.updateProgress(tab.getWebProgress());
        activity.setBackEnabled(tab.canGoBack());
        activity.setForwardEnabled(tab.canGoForward());
        activity.updateUrl(tab.getDisplayUrl(), true);
        activity.setTabView(currentTab.getRootView());
        int pos = this.findTabIndex(currentTab);
        if(pos >= 0) activity.onTabSwitched(pos);
    }
	
	/**
	 * saveSuspended is set before the restore is queued, so saves requested in the meantime are
	 * skipped until restoreSavedTabs clears it.
	 */
	private void scheduleRestore(@Nullable final String url, HostActivity activity) {
		saveSuspended = true;
		BackgroundExecutor.getInstance().execute(() -> restoreSavedTabs(activity, url));
	}
	
	/**
	 * Selects the last tab. If the list now exceeds maxTabs, it closes the tab with the smallest
	 * timestamp, which is not the one just selected, because switchToTab has just given that tab a
	 * fresh timestamp.
	 */
	private void afterTabAdded() {
		activity.refreshTabList();
		activity.updateTabCount(tabs.size());
		selectTab(tabs.size() - 1);
		if(tabs.size() > maxTabs) {
			closeOldestTab();
		}
	}
	
	private void closeOldestTab() {
		closeTab(findOldestTabIndex());
	}

    /**
     * Returns a new view while the pool is below the cache size. Once the pool is full, it evicts
     * the view with the smallest positive timestamp tag: the matching tab keeps its title and URL
     * but loses the view, the view's state is saved in the background under that timestamp, and a
     * new view is made. Returns null only if building a view under the cap throws; the activity is
     * then told and finished. Example: cache size 3 with tags 500, 800 and 900 evicts the view
     * tagged 500 and writes 500.tab.
     */
    @Nullable
    private PlayerView obtainWebView() {
    	PlayerView webView;
		int cacheSize = AppConfig.getWebViewCacheSize(activity);
		if (webViewPool.size() < cacheSize) {
			try {
				webView = new PlayerView(activity);
				webViewPool.add(webView);
			} catch (Throwable e) {
				e.printStackTrace();
				activity.webViewFailed = true;
				DialogHelper.showWebViewError(activity);
				activity.finish();
				return null;
			}
	        return webView;
		}
		long oldestTime = Long.MAX_VALUE;
		PlayerView oldestWebView = null;
		for(int i = 0; i < webViewPool.size(); i++) {
			webView = webViewPool.get(i);
			Object object = webView.getTag(ViewIds.tabTimeTag);
			if(object instanceof Long) {
				if((long) object < oldestTime) {
					oldestTime = (long) object;
					oldestWebView = webView;
				}
			}
		}
		if(oldestWebView != null) {
			Object object = oldestWebView.getTag(ViewIds.tabTimeTag);
			long oldTime;
			// A view that was never tagged, or is tagged 0, is not evicted, and the pool then
			// grows past the cache size.
			if(object instanceof Long && (oldTime = (long)object) > 0) {
				webViewPool.remove(oldestWebView);
				for (LightningView tab : tabs) {
					if (tab.getTimestamp() == oldTime) {
						tab.setTitle(oldestWebView.getTitle());
						tab.setUrl(oldestWebView.getUrl());
						tab.setWebView(null);
					}
				}
				// The state is captured before destroyWebView is called, because a destroyed view
				// has nothing left to save.
				final Bundle saved = new Bundle(ClassLoader.getSystemClassLoader());
				oldestWebView.saveState(saved);
				destroyWebView(oldestWebView);
				BackgroundExecutor.getInstance().execute(() -> saveTabFileById(saved, oldTime));
			}
		}
		webView = new PlayerView(activity);
		webViewPool.add(webView);
        return webView;
    }
    
    private void deleteTabFile(LightningView tab) {
    	File file = new File(activity.getFilesDir(), tab.getTimestamp() + ".tab");
		if (file.exists()) file.delete();
    }
    
    private void saveTabFileById(Bundle bundle, long timestamp) {
    	BundleFileStore.writeBundleFile(bundle, new File(activity.getFilesDir(), timestamp + ".tab"));
    }
    
    /**
     * Skips a tab whose view has been evicted in the meantime.
     */
    private static void restoreWebViewState(LightningView tab, Bundle bundle) {
	    if (tab.getWebView() != null) {
		    tab.getWebView().restoreState(bundle);
	    }
    }
    
    /**
     * Runs on the background executor. The bundle is applied on the UI thread, where WebView calls
     * must be made.
     */
    private void restoreTabFromFile(File saveFile, LightningView tab) {
	    final Bundle bundle = BundleFileStore.readBundleFile(saveFile);
	    saveFile.delete();
	    activity.runOnUiThread(() -> restoreWebViewState(tab, bundle));
    }
    
    /**
     * Runs after the browse dialog. It shows the last tab if that tab is marked paused, then asks
     * the activity to restore the stored last tab id.
     */
    private void updateNavigation(HostActivity activity) {
    	LightningView lastTab = tabs.get(tabs.size() - 1);
        if (lastTab != null && lastTab.isPaused()) {
            activity.showPausedTab(tabs.size() - 1);
        }
        activity.restoreLastTab(SettingsStore.getInstance(activity).getLastTabId());
    }
	
	/**
	 * Runs on the UI thread. A "WEBVIEW_n" entry holds either a light record (URL_KEY, TITLE_KEY,
	 * TIME_KEY) for a tab that had no view, which becomes a tab without a view, or full WebView
	 * state, which is loaded into a new view. Entries are visited in the Bundle's key-set order,
	 * which need not follow n.
	 */
	private void restoreTabs(@Nullable Bundle bundle,
	                         HostActivity activity,
	                         String url) {
		if (bundle != null) {
			Log.d("BrowserPresenter", "Restoring previous WebView state now");
			Set<String> keySet = bundle.keySet();
			for (String key : keySet) {
				if (key.startsWith("WEBVIEW_")) {
					Bundle tabState = bundle.getBundle(key);
					if(tabState.getString("URL_KEY") != null) {
						// A light record with TIME_KEY of 0 or missing is dropped.
						if (tabState.getLong("TIME_KEY") > 0) {
							LightningView tab = new LightningView(BrowserPresenter.this.activity);
							tab.setUrl(tabState.getString("URL_KEY"));
							tab.setTitle(tabState.getString("TITLE_KEY"));
							tab.setTimestamp(tabState.getLong("TIME_KEY"));
							tab.setRestoreOnLaunch(false);
							tabs.add(tab);
						}
						continue;
					}
					// The number after "WEBVIEW_" (8 characters) is added to the current time so
					// each restored tab gets its own timestamp; for example, WEBVIEW_3 gets now+3.
					// A suffix that fails to parse leaves 0.
					int index = 0;
					try {
						index = Integer.parseInt(key.substring(8));
					}catch (Exception e) {
						e.printStackTrace();
					}
					LightningView tab = BrowserPresenter.this.createTab(activity,"");
					// createTab returns null only after the activity has been told to finish, so
					// the rest of the restore is abandoned.
					if (tab == null) {
						return;
					}
					tab.getWebView().restoreState(tabState);
					tab.setTimestamp(System.currentTimeMillis() + index);
					tab.getWebView().setTag(ViewIds.tabTimeTag, tab.getTimestamp());
					tab.setRestoreOnLaunch(false);
					tab.setPageId(tabState.getInt("PARENT_INDEX", -1));
				}
			}
		}
		// A launch URL opens in an extra tab, which afterTabAdded then selects. An empty list gets
		// one blank tab so there is something to select.
		if(url != null) {
			createTab(activity,url);
			if(tabs.isEmpty()) createTab(activity,null);
			afterTabAdded();
		}else {
			if(tabs.isEmpty()) createTab(activity,null);
			afterTabAdded();
			// If a last tab id is stored and neither flag is set, a paused about:blank tab is
			// added unless the last tab already shows about:blank. A dialog then runs
			// updateNavigation.
			if (SettingsStore.getInstance(activity).getLastTabId() >= 0 && (!HostActivity.skipBlankTab && !MainActivity.adLoaded)) {
				LightningView lastTab = tabs.get(tabs.size() - 1);
				if (lastTab != null && !lastTab.getDisplayUrl().equals("about:blank")) {
					openNewTab("about:blank", true);
					LightningView lastTab2 = tabs.get(tabs.size() - 1);
					if (lastTab2 != null) {
						lastTab2.setPaused(true);
					}
				}
				StartInquiryDialogHelper.INSTANCE.showBrowseDialogOnUiThread(activity, () -> updateNavigation(activity));
			}
		}
	}
	
	/**
	 * Returns -1 when there are no tabs.
	 */
	public int getLastIndex() {
		return tabs.size() - 1;
	}

    public void loadUrlInCurrentTab(@NonNull final String url) {
        final LightningView tab = getCurrentTab();
        if (tab == null) {
            return;
        }
        tab.loadUrl(url);
    }

    /**
     * Adds the tab at the end without selecting it or calling onTabAdded; callers do that. Returns
     * null if no view could be obtained.
     */
    public LightningView createTab(HostActivity activity, String url) {
        Log.d("BrowserPresenter", "New tab");
		final PlayerView webView = obtainWebView();
		if (webView == null) {
			return null;
		}
        final LightningView tab = new LightningView(activity, url, webView);
        tabs.add(tab);
        activity.updateTabCount(tabs.size());
        return tab;
    }

    /**
     * Frees a slot first when the list is at maxTabs. When show is false, the current tab is
     * stamped 500 ms after the new tab so it ranks as more recently used for eviction. Returns
     * false if no view could be obtained.
     */
    public boolean openNewTab(@Nullable String url, boolean show) {
    	if(tabs.size() >= maxTabs) {
    		closeOldestTab();
    	}
        Log.d("BrowserPresenter", "New tab, show: " + show);
        final LightningView tab = createTab(activity, url);
        if (tab == null) {
            return false;
        }
        if(tabs.size() == 1) tab.resumeTimers();
        activity.onTabAdded(tabs.size() - 1);
        if (show) {
            switchToTab(tab);
        } else {
        	if (currentTab != null && currentTab.getWebView() != null) {
        		currentTab.setTimestamp(System.currentTimeMillis() + 500);
		        currentTab.getWebView().setTag(ViewIds.tabTimeTag, currentTab.getTimestamp());
	        }
            tab.setTimestamp(System.currentTimeMillis());
            if (tab.getWebView() != null) tab.getWebView().setTag(ViewIds.tabTimeTag, tab.getTimestamp());
        }
        activity.updateTabCount(tabs.size());
        return true;
    }

    public void setNetworkAvailable(boolean networkUp) {
        for (final LightningView tab : tabs) {
            final WebView webView = tab.getWebView();
            if (webView != null) {
                webView.setNetworkAvailable(networkUp);
            }
        }
    }

    /**
     * Opens the intent's data URL in a new tab that is shown. A null intent or missing URL does
     * nothing.
     */
    public void handleIntent(Intent intent) {
    	String url = null;
    	if(intent != null) {
    		url = intent.getDataString();
	    }
        if (url != null) {
            openNewTab(url, true);
            if (SupportChecker.isSupported(activity, url)) activity.openSupportedUrl(url);
        }
    }

    /**
     * Timers are paused only through the current tab, but every tab's view is paused.
     */
    public void pauseAll() {
        LightningView current = getCurrentTab();
        if (current != null) {
            current.pauseTimers();
        }
        for(LightningView tab : tabs) {
        	if(tab != null) {
		        tab.pauseWebView();
	        }
        }
    }

    public int indexOfTab(@NonNull LightningView tab) {
        return tabs.indexOf(tab);
    }


    public void resumeAll(Context context) {
        LightningView current = getCurrentTab();
        if (current != null) {
            current.resumeTimers();
        }
        for(LightningView tab : tabs) {
        	if(tab != null) {
		        tab.resumeWebView();
		        tab.configureWebSettings(context);
	        }
        }
    }

    /**
     * Does nothing while saveSuspended is set. For each tab with a display URL it builds one
     * "WEBVIEW_n" bundle: full WebView state if the tab has a view, otherwise URL, title and
     * timestamp. Inactive tabs left idle longer than AppConfig.getTabIdleTimeout also lose their
     * view, with its state written to a "<timestamp>.tab" file. The whole state is written in the
     * background.
     */
    public void saveTabs(Context context) {
    	if(saveSuspended) return;
    	Bundle state = new Bundle(ClassLoader.getSystemClassLoader());
	    Log.d("BrowserPresenter", "Saving tab state");
        for (int n = 0; n < tabs.size(); n++) { // add the tab information to the state
	        LightningView tab = tabs.get(n);
        	// Skipped tabs leave gaps in n. restoreTabs copes with this because it reads the keys
        	// rather than counting.
        	if(TextUtils.isEmpty(tab.getDisplayUrl()))continue;
        	Bundle tabState = new Bundle(ClassLoader.getSystemClassLoader());
        	if (tab.getWebView() != null) {
		        tab.getWebView().saveState(tabState);
		        if (tab.getPageId() >= 0) tabState.putInt("PARENT_INDEX", tab.getPageId());
		        state.putBundle(("WEBVIEW_" + n), tabState);
	        }else {
	        	tabState.putString("URL_KEY", tab.getDisplayUrl());
		        tabState.putString("TITLE_KEY", tab.getDisplayTitle());
		        tabState.putLong("TIME_KEY", tab.getTimestamp());
	        	state.putBundle(("WEBVIEW_" + n), tabState);
	        }
	        // Eviction happens after this tab's entry already holds its full state, so the saved
	        // list still includes it. Example: with a 60000 ms timeout, an inactive tab last
	        // stamped 70 s ago loses its view.
	        if(!tab.isActive() && tab.getWebView() != null) {
	        	if (System.currentTimeMillis() - tab.getTimestamp() > AppConfig.getTabIdleTimeout(context)) {
			        webViewPool.remove(tab.getWebView());
			        final Bundle saved = new Bundle(ClassLoader.getSystemClassLoader());
			        tab.getWebView().saveState(saved);
			        tab.setTitle(tab.getWebView().getTitle());
			        tab.setUrl(tab.getWebView().getUrl());
			        destroyWebView(tab.getWebView());
			        tab.setWebView(null);
			        BackgroundExecutor.getInstance().execute(() -> saveTabFile(saved, tab));
		        }
	        }
        }

    	BackgroundExecutor.getInstance().execute(() -> writeSavedTabs(context, state));
    }

    /**
     * Clears currentTab and starts the restore, so it comes before any other tab use. A non-empty
     * URL sets externalLaunch for 10 seconds through a Handler on the calling thread's Looper.
     */
    public void handleLaunchIntent(Intent intent) {
    	String url = null;
    	if(intent != null) {
	    	url = intent.getDataString();
		    if(!TextUtils.isEmpty(url)) {
			    externalLaunch = true;
				Handler handler = new Handler();
		    	handler.postDelayed(() -> clearExternalLaunch(), 10000);
			    if (SupportChecker.isSupported(activity, url)) {
				    activity.openSupportedUrl(url);
			    }
		    }
	    }
        currentTab = null;
        scheduleRestore(url, activity);
    }

    /**
     * Destroys every pooled view and forgets all tabs. Tab files and SAVED_TABS.parcel stay on
     * disk.
     */
    public void release() {
        for (final PlayerView webView : webViewPool) {
            destroyWebView(webView);
        }
        webViewPool.clear();
        tabs.clear();
        currentTab = null;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public void selectTab(int position) {
    	Log.d("BrowserPresenter", "tabChanged: " + position);
    	if (position >= 0 && position < tabs.size()) {
    		switchToTab(tabs.get(position));
    	}
    }

    /**
     * Closes the tabs after the current one from the end, then the tabs before it from the front,
     * leaving only the current tab. Requires currentTab to be in tabs.
     */
    public void closeOtherTabs() {
        while (tabs.size() - 1 != getCurrentTabIndex()) {
            closeTab(tabs.size() - 1);
        }

        while (getCurrentTabIndex() != 0) {
            closeTab(0);
        }
    }

    /**
     * Ignores positions out of range. Removes the tab, destroys its view and deletes its tab file
     * in the background. If the tab was shown, it selects the tab now at the same position, or the
     * new last tab, or opens a blank tab when none remain. Example: closing shown position 2 of 3
     * leaves two tabs and selects position 1.
     */
    public void closeTab(final int position) {
		Log.d("BrowserPresenter", "delete Tab");
        final LightningView tab = getTab(position);
        if (tab == null) {
            return;
        }

        // Read before the tab is removed and its view destroyed.
        boolean isShown = tab.isShown();

        final LightningView removedTab = tabs.remove(position);
        if(currentTab == removedTab) currentTab = null;
        activity.onTabRemoved(position);
        webViewPool.remove(removedTab.getWebView());
        destroyWebView(removedTab.getWebView());

        BackgroundExecutor.getInstance().execute(() -> deleteTabFile(removedTab));

	    if (isShown) {
            if (tabs.isEmpty()) {
                openNewTab(null, true);
                return;
            }
            if (position >= tabs.size()) {
                selectTab(tabs.size() - 1);
            } else {
                selectTab(position);
            }
        }

        activity.updateTabCount(getTabCount());
	    Log.d("BrowserPresenter", "deleted tab");
    }

    /**
     * Ignores null. Detaches the view from any parent first, then stops it and tears it down.
     */
    public void destroyWebView(WebView webview) {
        if (webview != null) {
            final ViewParent parent = webview.getParent();
            if (parent != null) {
                Log.e("BrowserPresenter", "WebView was not detached from window before onDestroy");
                ((ViewGroup) parent).removeView(webview);
            }
	        webview.stopLoading();
	        webview.onPause();
	        webview.clearHistory();
            webview.setVisibility(View.GONE);
	        webview.removeAllViews();
	        webview.destroyDrawingCache();
	        webview.destroy();
        }
    }

    @Nullable
    public LightningView getCurrentTab() {
        return currentTab;
    }

    /**
     * Returns the index of the smallest timestamp, the first one on ties, or 0 for an empty list.
     */
    public int findOldestTabIndex() {
    	long time = Long.MAX_VALUE;
    	int index = 0;
    	for(int i=0; i<tabs.size(); i++) {
    		LightningView tab = tabs.get(i);
    		if(tab.getTimestamp() < time) {
    			time = tab.getTimestamp();
    			index = i;
		    }
	    }
	    return index;
    }
    
    @Nullable
    public LightningView getTab(final int position) {
        if (position < 0 || position >= tabs.size()) {
            return null;
        }
        return tabs.get(position);
    }

    /**
     * Returns -1 when currentTab is null or no longer in the list.
     */
    public int getCurrentTabIndex() {
        return tabs.indexOf(currentTab);
    }
    
    public int findTabIndex(LightningView view) {
    	 return tabs.indexOf(view);
    }
}
