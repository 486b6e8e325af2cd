/*
 * Lazily created singleton that shows a guide dialog hosting a native ad, then reports the user's
 * choice to a GuideListener. show stores the listener and creates a SafeDialogFragment. Once the
 * fragment's view exists, NativeAdManager fills the ad container, and the confirm and skip buttons
 * get handler classes that dismiss the dialog and call back. The listener, dialog and container
 * fields are shared with those handler classes and persist between calls.
 */
package app.promo;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import app.browser.SafeDialogFragment;
import app.log.AppLogger;
import app.nativead.NativeAdManager;
import app.res.DimenIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.util.AppConfig;

public class GuideDialogController {

    private static GuideDialogController instance = null;
    private SafeDialogFragment dialog;
    GuideListener listener;
    private LinearLayout container;

    public static GuideDialogController getInstance() {
        if (instance == null) {
            instance = new GuideDialogController();
        }
        return instance;
    }

    private GuideDialogController() {
    }

    /**
     * Runs from the fragment's view-created callback, so container is set only once the dialog
     * view exists. The content area's handler is empty, so taps there trigger nothing.
     */
    private void bindDialogViews(FragmentActivity activity, View view) {
        this.container = view.findViewById(ViewIds.adContainer);

        if (AppConfig.isDarkTheme(activity)) {
            this.container.setBackgroundResource(DimenIds.darkGuideBackground);
        }
        NativeAdManager.getInstance().showIn(activity, container);
        view.findViewById(ViewIds.guideContent).setOnClickListener(new NoOpClickListener(this));
        view.findViewById(ViewIds.guideConfirmButton).setOnClickListener(new ConfirmClickListener(this));
        view.findViewById(ViewIds.guideSkipButton).setOnClickListener(new SkipClickListener(this));
    }
    /**
     * Each call replaces the stored listener and creates a new fragment, so dismissDialog only
     * closes the newest dialog. Exceptions from showing are printed and logged rather than thrown
     * to the caller.
     */
    public void show(FragmentActivity activity, GuideListener listener) {
        this.listener = listener;
        this.dialog = SafeDialogFragment.newInstance(activity.getSupportFragmentManager());
        this.dialog.setLayoutRes(LayoutIds.guideDialog);
        this.dialog.setDimAmount(0.4f);
        this.dialog.setOnViewCreated(view -> bindDialogViews(activity, view));
        try {
            this.dialog.showSafely();
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().logException(activity, e);
        }
    }

    final void dismissDialog() {
        try {
            if (this.dialog != null) {
                this.dialog.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refills the ad only after a dialog view has been bound (container is non-null) and while the
     * fragment is still attached. container stays set after dismissal, so the isAdded check is
     * what stops updates to a closed dialog.
     */
    public void applyTheme(Activity activity) {
        if (this.container == null) {
            return;
        }
        if (this.dialog.isAdded()) {
            NativeAdManager.getInstance().showIn(activity, this.container);
        }
    }
}
