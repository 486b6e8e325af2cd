/*
 * Shows a three-page swipeable guide: onCreate builds GuidePageFragment pages indexed 0 to 2,
 * gives each the shared pager and the caller's from-main-page flag, then puts them in a
 * FragmentTabAdapter on the pager; leaving with back logs an analytics event.
 */
package video.downloader.videodownloader.five.activity;

import all.video.downloader.allvideodownloader.R;

import android.content.Intent;
import android.os.Bundle;
import android.supprot.design.widgit.view.MyViewPager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.files.GuidePageFragment;
import app.files.adapter.FragmentTabAdapter;
import app.util.ReportHelper;

import java.util.ArrayList;

import hooks.ActivityHook;
import setup.ActivitySetup;

public class TwitterHelpActivity extends AppCompatActivity {

    /**
     * Handed to every page through init, so all pages share this one pager instance.
     */
    public MyViewPager viewPager;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling and records a dismissal under the twitter guide
        // category.
        ReportHelper.logEvent(this, "twitter guide", "直接关闭");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHook.attach(this);
        ActivitySetup.attach(this);

        setContentView(R.layout.activity_help);

        viewPager = findViewById(R.id.viewPager);

        Intent intent = getIntent();
        // Defaults to false when the launching intent lacks the extra; all three pages receive the
        // same value.
        boolean bFromMainPage = intent.getBooleanExtra("bFromMainPage", false);

        // One guide page per step, each bound to the shared pager
        ArrayList<Fragment> mFragment = new ArrayList<>();

        GuidePageFragment fragment = GuidePageFragment.newInstance(0);
        fragment.init(0, viewPager);
        fragment.setFromMainPage(bFromMainPage);
        mFragment.add(fragment);

        GuidePageFragment fragment2 = GuidePageFragment.newInstance(1);
        fragment2.init(1, viewPager);
        fragment2.setFromMainPage(bFromMainPage);
        mFragment.add(fragment2);

        GuidePageFragment fragment3 = GuidePageFragment.newInstance(2);
        fragment3.init(2, viewPager);
        fragment3.setFromMainPage(bFromMainPage);
        mFragment.add(fragment3);

        FragmentTabAdapter pagerAdapter = new FragmentTabAdapter(
                getSupportFragmentManager(),
                mFragment
        );

        viewPager.setAdapter(pagerAdapter);
        viewPager.setEnableScroll(true);
        // A limit of 2 keeps all three pages alive from any position, e.g. on page 0 both pages 1
        // and 2 stay attached.
        viewPager.setOffscreenPageLimit(2);

    }

}
