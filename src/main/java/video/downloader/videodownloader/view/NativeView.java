/*
 * Hosts the start page: a tab bar bound to a ViewPager whose StartPagerAdapter receives this view.
 * It also keeps a home tab, a bookmark tab and a web view, all supplied through setters. Selecting
 * page 0 reloads history and page 1 refreshes bookmarks. The public home methods do nothing until
 * setHomeView has run, and loadUrl needs setWebview to have been called first.
 */
package video.downloader.videodownloader.view;

import all.video.downloader.allvideodownloader.R;

import android.app.Activity;
import android.content.Context;
import android.supprot.design.widgit.activity.CommonAdActivity;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import unnamed.HistoryAdLoader;
import unnamed.StartPageCallback;

public class NativeView extends FrameLayout
{
    public StartPageCallback statusCallback;
    private WebView webView;
    private HomeView homeView;
    private BookmarkView bookmarkView;

    public NativeView(Context context)
    {
        super(context);
        initViews();
    }

    public NativeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public NativeView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews()
    {
        if (getContext() == null)
        {
            return;
        }
        inflate(getContext(), R.layout.native_start_page, this);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter is created with this view, and setupWithViewPager then builds the tabs from
        // it.
        viewPager.setAdapter(new StartPagerAdapter(getContext(), this));
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Switching tabs reloads that page's data. The null checks skip pages that have
                // not yet been registered through the setters.
                if (position == 0 && homeView != null)
                {
                    homeView.loadHistory();
                }
                else if (position == 1 && bookmarkView != null)
                {
                    bookmarkView.refresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    /**
     * Hides the home help banner and rebuilds the tiles.
     */
    public void refreshHome()
    {
        if (homeView != null)
        {
            homeView.hideHelpLayout();
        }
    }

    /**
     * Requires setWebview to have been called first.
     */
    public void loadUrl(String url)
    {
        webView.loadUrl(url);
    }

    /**
     * Loads the history ad using the ad context for this activity; a later loadHistory inserts the
     * placeholder once an ad is ready. Any exception, including a context that is not an Activity,
     * is printed and otherwise ignored.
     */
    public void showAd()
    {
        try
        {
            HistoryAdLoader.getInstance().load(CommonAdActivity.getAdContext((Activity) getContext()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void loadHistory()
    {
        if (homeView != null)
        {
            homeView.loadHistory();
        }
    }

    /**
     * Has the same effect as loadHistory.
     */
    public void reloadHistory()
    {
        if (homeView != null)
        {
            homeView.loadHistory();
        }
    }

    public void loadSites()
    {
        if (homeView != null)
        {
            homeView.loadSites();
        }
    }

    public void setBookmarkView(BookmarkView bookmarkView)
    {
        this.bookmarkView = bookmarkView;
    }

    public void setHomeView(HomeView homeView)
    {
        this.homeView = homeView;
    }

    public void setWebview(WebView webView)
    {
        this.webView = webView;
    }
}
