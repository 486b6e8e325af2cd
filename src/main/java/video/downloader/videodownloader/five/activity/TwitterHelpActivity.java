package video.downloader.videodownloader.five.activity;

import all.video.downloader.allvideodownloader.R;

import android.content.Intent;
import android.os.Bundle;
import android.supprot.design.widgit.view.MyViewPager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import bh.HelpFragment;

import java.util.ArrayList;
import java.util.List;

import lc.SdkInitializer;
import w.EventTracker;
import xg.HelpPagerAdapter;
import yc.AppInitializer;

public class TwitterHelpActivity extends AppCompatActivity {

    public MyViewPager viewPager;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Logged after the superclass has handled the back press.
        EventTracker.logEvent(this, "twitter guide", "直接关闭");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkInitializer.init(this);
        AppInitializer.init(this);

        setContentView(R.layout.activity_help);

        viewPager = findViewById(R.id.viewpager);

        Intent intent = getIntent();
        // Defaults to false when the launching intent omits the extra.
        boolean bFromMainPage = intent.getBooleanExtra("bFromMainPage", false);

        // One guide page per step, each bound to the shared pager
        List<Fragment> mFragment = new ArrayList<>();

        HelpFragment fragment = HelpFragment.newInstance(0);
        // The index given to bindViewPager should match the page's position in the list, 0 to 2.
        fragment.bindViewPager(0, viewPager);
        fragment.setFromMainPage(bFromMainPage);
        mFragment.add(fragment);

        HelpFragment fragment2 = HelpFragment.newInstance(1);
        fragment2.bindViewPager(1, viewPager);
        fragment2.setFromMainPage(bFromMainPage);
        mFragment.add(fragment2);

        HelpFragment fragment3 = HelpFragment.newInstance(2);
        fragment3.bindViewPager(2, viewPager);
        fragment3.setFromMainPage(bFromMainPage);
        mFragment.add(fragment3);

        HelpPagerAdapter pagerAdapter = new HelpPagerAdapter(
                getSupportFragmentManager(),
                mFragment
        );

        viewPager.setAdapter(pagerAdapter);
        viewPager.setEnableScroll(true);
        // With three pages, a limit of 2 keeps every guide page alive from any position, so no
        // page is rebuilt while swiping.
        viewPager.setOffscreenPageLimit(2);

    }

}
