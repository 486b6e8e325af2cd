/*
 * Supplies a ViewPager with two fixed pages, a HomeView and a BookmarkListView, both built in the
 * constructor. Each page gets the TabbedHomeView as a back-reference, and each is also registered
 * with it through its setters. The adapter never rebuilds them: instantiateItem reattaches the
 * stored view, and destroyItem only detaches it from the container.
 */
package app.browser;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.res.StringIds;

/**
 * The two pages of TabbedHomeView: the home page (0) and the bookmarks (1). Both views are made
 * once, here, and wired to the tabbed view that hosts them.
 */
public class HomePagerAdapter extends PagerAdapter {

    private final Context context;
    private final View[] pages = new View[2];

    public HomePagerAdapter(Context context, TabbedHomeView tabbedHomeView) {
        this.context = context;
        HomeView homeView = new HomeView(context);
        homeView.tabbedHomeView = tabbedHomeView;
        BookmarkListView bookmarkListView = new BookmarkListView(context);
        bookmarkListView.tabbedHomeView = tabbedHomeView;
        tabbedHomeView.setHomeView(homeView);
        tabbedHomeView.setBookmarkView(bookmarkListView);
        pages[0] = homeView;
        pages[1] = bookmarkListView;
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages[position];
        // A page that still has a parent is returned as it is, because adding a view that already
        // has a parent throws.
        if (page.getParent() == null) {
            container.addView(page);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any position other than 0 gets the bookmarks title.
        return context.getString(position == 0 ? StringIds.homeTabHome : StringIds.homeTabBookmarks);
    }
}
