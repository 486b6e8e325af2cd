/*
 * Lazily created singleton that shows a small guide dialog with the given title and an ad
 * container. show does nothing while a dialog is already showing, and dismiss acts only when one
 * is, so repeated calls do not stack dialogs. The fragment reference is kept after dismissal and
 * read again by isShowing.
 */
package app.promo;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.browser.SafeDialogFragment;
import app.log.AppLogger;
import app.res.LayoutIds;
import app.res.ViewIds;

public class MiniGuideController {

    private static MiniGuideController instance = null;
    private SafeDialogFragment fragment;
    private LinearLayout container;

    public static MiniGuideController getInstance() {
        if (instance == null) {
            instance = new MiniGuideController();
        }
        return instance;
    }

    private MiniGuideController() {
    }

    /**
     * Treats the dialog as showing when the fragment is attached or visible. Before the first
     * show, fragment is null, so this returns false.
     */
    public boolean isShowing() {
        return fragment != null && (fragment.isAdded() || fragment.isVisible());
    }

    /**
     * The close button gets a handler only when cancelOutside is true. Otherwise the button has no
     * handler here, and closing is left to callers of dismiss.
     */
    private void bindGuideView(String title, boolean cancelOutside, android.view.View view) {
        TextView titleView = view.findViewById(ViewIds.guideTitleText);
        titleView.setText(title);
        this.container = view.findViewById(ViewIds.adContainer);
        if (cancelOutside) {
            view.findViewById(ViewIds.guideCloseButton).setOnClickListener(new DismissClickListener(this));
        }
    }

    public void show(FragmentActivity activity, String title, boolean cancelOutside) {
        if (!isShowing()) {
            fragment = SafeDialogFragment.newInstance(activity.getSupportFragmentManager());
            fragment.setLayoutRes(LayoutIds.miniGuideDialog);
            fragment.setDimAmount(0.4f);
            fragment.setCancelOutside(cancelOutside);
            fragment.setOnViewCreated(view -> bindGuideView(title, cancelOutside, view));
            try {
                fragment.showSafely();
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.getInstance().logException(activity, e);
            }
        }

    }

    public void dismiss() {
        if (isShowing()) {
            fragment.dismissAllowingStateLoss();
        }
    }

}
