/*
 * Shows a four-page guide in a swipeable pager and, on closing, offers a rewarded ad first. Each
 * GuidePageFragment is created and given its own index and the shared pager through init before
 * the adapter is set. finish() ends the activity only once the ad is closed or reported as not
 * shown.
 */
package video.downloader.videodownloader.five.activity;

import android.os.Bundle;
import android.supprot.design.widgit.view.MyViewPager;

import app.files.adapter.FragmentTabAdapter;
import app.adloader.RewardedAdLoader;
import app.permission.PermissionActivity;
import app.files.GuidePageFragment;
import hooks.ActivityHook;
import app.res.LayoutIds;
import app.res.ViewIds;
import setup.ActivitySetup;

import app.callback.ResultCallback;

import java.util.ArrayList;

public class HelpActivity extends PermissionActivity {
    public MyViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHook.attach(this);
        ActivitySetup.attach(this);
        setContentView(LayoutIds.activity_help);
        edgeToEdge(findViewById(ViewIds.root));
        this.viewPager = (MyViewPager) findViewById(ViewIds.viewPager);
        ArrayList arrayList = new ArrayList();
        // The index given to newInstance and init equals the page's position in the list.
        GuidePageFragment newInstance = GuidePageFragment.newInstance(0);
        newInstance.init(0, this.viewPager);
        arrayList.add(newInstance);
        GuidePageFragment newInstance2 = GuidePageFragment.newInstance(1);
        newInstance2.init(1, this.viewPager);
        arrayList.add(newInstance2);
        GuidePageFragment newInstance3 = GuidePageFragment.newInstance(2);
        newInstance3.init(2, this.viewPager);
        arrayList.add(newInstance3);
        GuidePageFragment newInstance4 = GuidePageFragment.newInstance(3);
        newInstance4.init(3, this.viewPager);
        arrayList.add(newInstance4);
        this.viewPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), arrayList));
        this.viewPager.setEnableScroll(true);
        // Keeps up to two pages on each side of the current one alive.
        this.viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void finish() {
        if (RewardedAdLoader.getInstance().isAdAvailable(this) && RewardedAdLoader.getInstance().hasNativeAdLoaded()) {
            RewardedAdLoader.getInstance().showAd(this, new ResultCallback() {
                @Override
                public void onClosed() {
                    HelpActivity.super.finish();
                }

                @Override
                public void onResult(boolean shown) {
                    if (!shown) {
                        HelpActivity.super.finish();
                    }
                }
            });
        } else {
            super.finish();
        }
    }
}
