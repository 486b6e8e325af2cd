/*
 * Lazily creates one controller. Its show call either puts the already loaded native ad into the
 * activity's overlay container or starts loading an ad.
 */
package app.overlay;

import android.app.Activity;
import android.view.ViewGroup;

import app.nativead.NativeAdManager;
import app.res.ViewIds;

/**
 * Fills the browser's overlay (a strip at the bottom of the page, shown by the host) with the
 * native ad. The overlay stays empty while no ad has been loaded.
 */
public class OverlayController {

    private static OverlayController instance;

    public static OverlayController getInstance() {
        if (instance == null) {
            instance = new OverlayController();
        }
        return instance;
    }

    private OverlayController() {
    }

    public void show(Activity activity) {
        ViewGroup container = activity.findViewById(ViewIds.overlayContainer);
        // An activity whose layout lacks the overlay container is left alone, and no ad load is
        // started for it.
        if (container == null) {
            return;
        }
        // When no ad is loaded yet, only a load starts and the container stays as it is. The ad
        // appears on a later show call, made once isLoaded reports true.
        if (NativeAdManager.getInstance().isLoaded()) {
            NativeAdManager.getInstance().showIn(activity, container);
        } else {
            NativeAdManager.getInstance().load(activity);
        }
    }
}
