/*
 * Shows one of four guide pages inside a MyViewPager owned by HelpActivity or TwitterHelpActivity.
 * The page position comes from init or the "index" argument and chooses the texts, images, visible
 * controls and highlighted dot. The skip, action and back controls finish the activity or move the
 * pager by one page, and each move is logged through ReportHelper. getViewPager resolves the pager
 * lazily from whichever activity hosts the fragment.
 */
package app.files;

import android.app.Activity;
import android.os.Bundle;
import android.supprot.design.widgit.view.MyViewPager;
import android.supprot.design.widgit.view.ScalingImageView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import app.image.ImageLoader;

import video.downloader.videodownloader.five.activity.HelpActivity;
import video.downloader.videodownloader.five.activity.TwitterHelpActivity;

import app.util.ReportHelper;

public class GuidePageFragment extends Fragment implements View.OnClickListener {
    private int position;
    /**
     * Set in onAttach or onCreateView when the host is HelpActivity; getViewPager reads its pager.
     */
    private HelpActivity activity;
    private TextView pageNumberText;
    private TextView titleText;
    private TextView urlText;
    private ScalingImageView imageLeft;
    private ScalingImageView imageRight;
    /**
     * One dot per guide page; updateDots highlights the one at position.
     */
    private ImageView[] dotViews = new ImageView[4];
    private LinearLayout bottomLayout;
    private View bottomDivider;
    private MyViewPager viewPager;
    private RelativeLayout navigationLayout;
    private Button actionButton;
    private boolean fromMainPage;

    public static GuidePageFragment newInstance(int index) {
        GuidePageFragment guidePageFragment = new GuidePageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        guidePageFragment.setArguments(bundle);
        return guidePageFragment;
    }

    /**
     * A position outside 0 to 3 leaves every dot unselected.
     */
    private void updateDots() {
        for (int i = 0; i < this.dotViews.length; i++) {
            if (i == this.position) {
                this.dotViews[i].setImageResource(DrawableIds.dotSelected);
            } else {
                this.dotViews[i].setImageResource(DrawableIds.dotNormal);
            }
        }
    }

    /**
     * Returns without a context because getString and ImageLoader need one. Pages 0 to 2 differ in
     * step text, images and whether the back control shows, and page 0 has none. Page 3 hides the
     * number, title and images and shows the bottom layout with a finish label. Any other position
     * leaves the layout as inflated.
     */
    private void updatePage() {
        if (getContext() == null) {
            return;
        }
        int i = this.position;
        if (i == 0) {
            this.titleText.setText(Html.fromHtml(getString(StringIds.guideStep1)));
            this.urlText.setVisibility(View.GONE);
            ImageLoader.with(getContext()).load(DrawableIds.guideScreen1).centerCrop().into(this.imageLeft);
            ImageLoader.with(getContext()).load(DrawableIds.guideAction1).centerCrop().into(this.imageRight);
            this.navigationLayout.setVisibility(View.GONE);
            this.actionButton.setText(getString(StringIds.next));
            this.bottomLayout.setVisibility(View.GONE);
        } else if (i == 1) {
            this.titleText.setText(Html.fromHtml(getString(StringIds.guideStep2)));
            this.urlText.setVisibility(View.VISIBLE);
            ImageLoader.with(getContext()).load(DrawableIds.guideScreen2).centerCrop().into(this.imageLeft);
            ImageLoader.with(getContext()).load(DrawableIds.guideAction2).centerCrop().into(this.imageRight);
            this.navigationLayout.setVisibility(View.VISIBLE);
            this.actionButton.setText(getString(StringIds.next));
            this.bottomLayout.setVisibility(View.GONE);
        } else if (i == 2) {
            this.titleText.setText(Html.fromHtml(getString(StringIds.guideStep3)));
            this.urlText.setVisibility(View.VISIBLE);
            // Pages 2 and 3 reuse the second screen image.
            ImageLoader.with(getContext()).load(DrawableIds.guideScreen2).centerCrop().into(this.imageLeft);
            ImageLoader.with(getContext()).load(DrawableIds.guideAction3).centerCrop().into(this.imageRight);
            this.navigationLayout.setVisibility(View.VISIBLE);
            this.actionButton.setText(getString(StringIds.next));
            this.bottomLayout.setVisibility(View.GONE);
        } else if (i == 3) {
            this.pageNumberText.setVisibility(View.INVISIBLE);
            this.titleText.setVisibility(View.INVISIBLE);
            this.urlText.setVisibility(View.GONE);
            ImageLoader.with(getContext()).load(DrawableIds.guideScreen2).centerCrop().into(this.imageLeft);
            ImageLoader.with(getContext()).load(DrawableIds.guideAction3).centerCrop().into(this.imageRight);
            this.imageLeft.setVisibility(View.INVISIBLE);
            this.imageRight.setVisibility(View.INVISIBLE);
            this.navigationLayout.setVisibility(View.VISIBLE);
            this.actionButton.setText(getString(StringIds.guideFinish));
            this.bottomLayout.setVisibility(View.VISIBLE);
            this.bottomDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View root = layoutInflater.inflate(LayoutIds.fragmentGuidePage, null);
        if (getActivity() != null && (getActivity() instanceof HelpActivity)) {
            this.activity = (HelpActivity) getActivity();
        }
        this.pageNumberText = root.findViewById(ViewIds.pageNumber);
        this.titleText = root.findViewById(ViewIds.title);
        this.urlText = root.findViewById(ViewIds.url);
        this.urlText.setText("www.sample.com");
        this.imageLeft = root.findViewById(ViewIds.imageLeft);
        this.imageRight = root.findViewById(ViewIds.imageRight);
        this.dotViews[0] = root.findViewById(ViewIds.dot1);
        this.dotViews[1] = root.findViewById(ViewIds.dot2);
        this.dotViews[2] = root.findViewById(ViewIds.dot3);
        this.dotViews[3] = root.findViewById(ViewIds.dot4);
        this.bottomLayout = root.findViewById(ViewIds.bottomLayout);
        this.navigationLayout = root.findViewById(ViewIds.navigationLayout);
        this.bottomDivider = root.findViewById(ViewIds.bottomDivider);
        this.actionButton = root.findViewById(ViewIds.actionButton);
        root.findViewById(ViewIds.skipButton).setOnClickListener(this);
        this.navigationLayout.setOnClickListener(this);
        this.actionButton.setOnClickListener(this);
        // The page number shown counts from 1.
        this.pageNumberText.setText((this.position + 1) + "");
        updatePage();
        updateDots();
        return root;
    }

    /**
     * Falls back to HelpActivity's or TwitterHelpActivity's pager when init supplied none.
     * Returns null if neither is available.
     */
    public MyViewPager getViewPager() {
        if (this.viewPager == null && this.activity != null) {
            this.viewPager = this.activity.viewPager;
        }
        if (this.viewPager == null && getActivity() instanceof TwitterHelpActivity) {
            this.viewPager = ((TwitterHelpActivity) getActivity()).viewPager;
        }
        return this.viewPager;
    }

    /**
     * Must run before onCreateView, which reads position. A fragment the system makes again gets
     * no init; onCreate then takes position from the "index" argument.
     */
    public void init(int position, MyViewPager myViewPager) {
        this.position = position;
        this.viewPager = myViewPager;
    }

    /**
     * Whether the guide was opened from the main page (TwitterHelpActivity's "bFromMainPage").
     */
    public void setFromMainPage(boolean fromMainPage) {
        this.fromMainPage = fromMainPage;
    }

    /**
     * On the pager's last item, the action button finishes the activity; on any other item it
     * scrolls smoothly to the next page. The back control moves one page down. Example: with 4
     * pages, the action on item 3 finishes and on item 1 goes to item 2.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.skipButton) {
            getActivity().finish();
        } else if (view.getId() == ViewIds.actionButton) {
            if (getViewPager().getCurrentItem() == getViewPager().getAdapter().getCount() - 1) {
                getActivity().finish();
                ReportHelper.logEvent(getContext(), "guide", "last");
            } else {
                getViewPager().setCurrentItem(getViewPager().getCurrentItem() + 1, true);
                ReportHelper.logEvent(getContext(), "guide", "next");
            }
        } else if (view.getId() == ViewIds.navigationLayout) {
            ReportHelper.logEvent(getContext(), "guide", "previous");
            getViewPager().setCurrentItem(getViewPager().getCurrentItem() - 1, true);
        }
    }

    /**
     * Takes a HelpActivity host before onCreateView runs.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null && (activity instanceof HelpActivity)) {
            this.activity = (HelpActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Keeps the position from init only when arguments exist but lack "index";
        // requireArguments throws when no arguments were set.
        this.position = requireArguments().getInt("index", this.position);
        setHasOptionsMenu(true);
    }
}
