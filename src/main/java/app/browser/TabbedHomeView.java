/*
 * Hosts the home screen as a tabbed pager. Selecting page 0 reloads the home view's history and
 * selecting page 1 reloads the bookmarks. homeView, bookmarkView and webView stay null until their
 * setters are called, and the methods that use homeView or bookmarkView do nothing while it is
 * null. Bookmark changes made elsewhere reach the list through updateBookmark and removeBookmark.
 */
package app.browser;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import app.res.LayoutIds;
import app.res.ViewIds;

import com.google.android.material.tabs.TabLayout;

import app.history.HistoryItem;

public class TabbedHomeView extends FrameLayout {

    private HomeView homeView;
    private BookmarkListView bookmarkView;
    private WebView webView;

    public TabbedHomeView(Context context) {
        super(context);
        initTabs();
    }

    private void initTabs() {
        // Without a context nothing is inflated and the pager is never set up.
        if (getContext() == null)
            return;
        inflate(getContext(), LayoutIds.viewTabbedHome, this);

        TabLayout tabLayout = findViewById(ViewIds.tabLayout);

        // The mask 0x0F keeps only the screen-size bits of screenLayout; for example, XLARGE is
        // 4.
        int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Only extra-large screens show the spacer view.
        if (size == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            findViewById(ViewIds.largeScreenSpacer).setVisibility(VISIBLE);
        }
        ViewPager viewPager = findViewById(ViewIds.viewPager);
        // setupWithViewPager takes its tabs from the pager's adapter, so the adapter must be set
        // before that call.
        viewPager.setAdapter(new HomePagerAdapter(getContext(), this));
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A page's content is refreshed each time it is selected, so changes made while
                // another page was shown appear.
                if (position == 0 && homeView != null) {
                    homeView.reloadHistory();
                } else if (position == 1 && bookmarkView != null) {
                    bookmarkView.reloadBookmarks();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    public void updateBookmark(HistoryItem oldItem, HistoryItem newItem) {
        if (bookmarkView != null)
            bookmarkView.updateItem(oldItem, newItem);
    }

    public void removeBookmark(HistoryItem item) {
        if (bookmarkView != null)
            bookmarkView.removeItem(item);
    }

    public void refreshHome() {
        if (homeView != null)
            homeView.hideBanner();
    }

    public void loadInWebView(String url) {
        // This method has no null check, so setWebview must be called before the first load here.
        webView.loadUrl(url);
    }

    public void refreshBookmarks() {
        if (bookmarkView != null)
            bookmarkView.reloadBookmarks();
    }

    public void onShown(Activity activity) {

        // The theme is applied only while this view is visible and the screen is in portrait.
        if (isShown()) {
            if (homeView != null
                    && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                homeView.applyTheme(activity);
        }
    }

    public void setHomeEnabled(boolean enabled) {
        if (homeView != null)
            this.homeView.setContainerVisible(enabled);
    }

    public void showHome() {
        if (homeView != null)
            homeView.reloadHistory();
    }

    public void resetHome() {
        if (homeView != null)
            homeView.rebuildGridItems();
    }

    public void setBookmarkView(BookmarkListView bookmarkView) {
        this.bookmarkView = bookmarkView;
    }

    public void setHomeView(HomeView homeView) {
        this.homeView = homeView;
    }

    public void setWebview(WebView webView) {
        this.webView = webView;
    }
}
