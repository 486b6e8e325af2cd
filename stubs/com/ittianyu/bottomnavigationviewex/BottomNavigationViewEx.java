/* Stand-in for the BottomNavigationViewEx library (served only outside the registries reached here): material's
 * BottomNavigationView with the two members the app calls, setCurrentItem and setupWithViewPager (item i shows
 * page i; the app's own item listener is asked first). */
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Unlike the BottomNavigationViewEx library, which also has getCurrentItem and styling calls such
 * as enableAnimation and setIconSize, this stub has only setCurrentItem and the two-argument
 * setupWithViewPager.
 */
public class BottomNavigationViewEx extends BottomNavigationView {
    private OnNavigationItemSelectedListener userListener;
    private ViewPager viewPager;
    private boolean smoothScroll;

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentItem(int index) {
        setSelectedItemId(getMenu().getItem(index).getItemId());
    }

    @Override
    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        userListener = listener;
        super.setOnNavigationItemSelectedListener(this::onItemSelected);
    }

    public void setupWithViewPager(ViewPager pager, boolean smoothScroll) {
        this.viewPager = pager;
        this.smoothScroll = smoothScroll;
        super.setOnNavigationItemSelectedListener(this::onItemSelected);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position < getMenu().size() && getSelectedItemId() != getMenu().getItem(position).getItemId()) {
                    getMenu().getItem(position).setChecked(true);
                }
            }
        });
    }

    private boolean onItemSelected(MenuItem item) {
        if (userListener != null && !userListener.onNavigationItemSelected(item)) {
            return false;
        }
        if (viewPager != null) {
            for (int i = 0; i < getMenu().size(); i++) {
                if (getMenu().getItem(i).getItemId() == item.getItemId() && viewPager.getCurrentItem() != i) {
                    viewPager.setCurrentItem(i, smoothScroll);
                }
            }
        }
        return true;
    }
}
