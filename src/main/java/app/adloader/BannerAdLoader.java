/*
 * Loads one banner ahead of time and swaps it into a layout when asked, keeping a shown ad/view
 * pair and a pending pair. loadAd starts at most one request at a time, spaced out by the idle
 * timeout, and its listener fills the pending view. showBanner promotes the pending pair to the
 * shown pair, releasing the old ad, and attaches the view. Subclasses supply the request list, the
 * ad unit id and the load, view-ready and view-shown hooks. Both paths do nothing unless the
 * settings limit is 0 and the screen height is above 480.
 */
package app.adloader;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import app.adlist.AdRequest;

import app.ads.BannerLoader;

import app.event.AdEvent;

import app.listener.BannerListener;

import app.res.StringDecryptor;

import app.request.LabelWrapper;
import app.request.LoadedAd;
import app.request.RequestEntry;

import app.util.AppConfig;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.UrlFilter;

import java.util.ArrayList;

public abstract class BannerAdLoader extends AdBase {
    /**
     * Set when the last request reports failure. It is cleared when a new load starts or a view
     * arrives.
     */
    private boolean loadFailed;
    /**
     * bannerAd owns the view currently shown. pendingAd is a request that is in flight, or loaded
     * but not yet shown.
     */
    private BannerLoader bannerAd, pendingAd;
    private View bannerView;
    /**
     * Start time of the last request. Failure and release reset it to 0, so the next loadAd is not
     * held back by the idle timeout.
     */
    private long lastLoadTime;
    private View pendingView;

    public abstract ArrayList<RequestEntry> buildRequests(Activity context);

    public abstract void onLoadFinished(Context context);

    public abstract void onViewReady(View view);

    public abstract void onViewShown(Context context, View view);

    public void onLoadStart() {
    }

    public void reset() {
        resetShowing();
    }

    public abstract String getAdUnitId(Context activity);

    /**
     * Frees both loaders, forgets both views and zeroes the request time, so a later loadAd can
     * start at once.
     */
    public void release(Activity context) {
        if (bannerAd != null) {
            bannerAd.release(context);

            bannerAd = null;
        }
        if (pendingAd != null) {
            pendingAd.release(context);
            pendingAd = null;
        }
        bannerView = null;
        pendingView = null;
        lastLoadTime = 0;
        if (!TextUtils.isEmpty(getAdUnitId(context))) {
            Log.e(StringDecryptor.decrypt("", ""), getAdUnitId(context) + StringDecryptor.decrypt("", ""));
        }
    }

    /**
     * Clears every child of the shown view's current parent so the view can be added elsewhere.
     * Any other children of that parent are removed as well.
     */
    public void removeView() {
        if (bannerView != null) {
            ViewGroup parent = (ViewGroup) bannerView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
    }

    /**
     * True when either a pending or a shown view exists, meaning showBanner has something to
     * attach.
     */
    public boolean hasAd() {
        return pendingView != null || bannerView != null;
    }

    public boolean hasLoadFailed() {
        return loadFailed;
    }

    public void loadAd(Activity context) {
        if (context != null && AppSettings.getInstance(context).getLimit() == 0) {
            // Small screens get no banner.
            if (AppUtils.getScreenHeight(context) <= 480) {
                return;
            }
            // A loaded but unshown view, or a request still in flight, blocks a new request.
            if (pendingView != null) {
                return;
            }
            if (pendingAd != null) {
                return;
            }
            // Spacing check. For example, with an idle timeout of 30000 ms and the last request 10
            // s ago, this returns early.
            if (System.currentTimeMillis() - lastLoadTime < AppConfig.getIdleTimeout(context)) {
                return;
            }
            loadFailed = false;
            AdRequest request = new AdRequest(new BannerListener() {
                @Override
                public void onLoaded(Context loadedContext, LoadedAd loadedAd) {
                    UrlFilter.suppressBriefly();
                    onShown(loadedContext);
                    onLoadFinished(loadedContext);
                }

                @Override
                public void onFailed(LabelWrapper message) {
                    // Clearing pendingAd and lastLoadTime lets the next loadAd try again right
                    // away.
                    pendingAd = null;
                    lastLoadTime = 0;
                    if (CrashReporter.debugMode) {
                        Log.e(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "") + message.toString());
                    }
                    loadFailed = true;
                }

                @Override
                public void onClicked() {

                }

                @Override
                public void onViewLoaded(Context loadedContext, View view, LoadedAd loadedAd) {
                    // A null view changes nothing here, and pendingAd stays set.
                    if (view != null) {
                        pendingView = view;
                        onViewReady(view);
                        if (!TextUtils.isEmpty(getAdUnitId(loadedContext))) {
                            Log.e(StringDecryptor.decrypt("", ""), getAdUnitId(loadedContext) + StringDecryptor.decrypt("", ""));
                        }
                        loadFailed = false;
                    }
                }

            });
            // The time is stamped before the request starts, so an immediate second call is
            // already held back.
            lastLoadTime = System.currentTimeMillis();
            org.greenrobot.eventbus.EventBus.getDefault().post(new AdEvent());
            request.addAll(buildRequests(context));
            // pendingAd is assigned before load, so the listener's onFailed finds this loader and
            // clears it.
            pendingAd = new BannerLoader();
            pendingAd.load(context, request, true);
            if (!TextUtils.isEmpty(getAdUnitId(context))) {
                Log.e(StringDecryptor.decrypt("", ""), getAdUnitId(context) + StringDecryptor.decrypt("", ""));
            }
        }
    }

    /**
     * Returns true only when a view was attached to the layout. Any exception during the swap is
     * printed and the method returns false.
     */
    public boolean showBanner(Activity context, ViewGroup layout) {
        if (context != null && AppSettings.getInstance(context).getLimit() == 0) {
            if (AppUtils.getScreenHeight(context) <= 480) {
                return false;
            }
            if (hasAd()) {
                try {
                    // Promote the freshly loaded banner to the shown one.
                    if (pendingView != null) {
                        // Promotion needs a pending view, and the old bannerAd is released before
                        // it is replaced. If pendingAd is null, the view is swapped but the old
                        // bannerAd is kept.
                        bannerView = pendingView;
                        pendingView = null;
                        if (pendingAd != null) {
                            if (bannerAd != null) {
                                bannerAd.release(context);
                                bannerAd = null;
                            }
                            bannerAd = pendingAd;
                            pendingAd = null;
                        }
                    }
                    if (bannerView != null) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new AdEvent());
                        // The view is detached from its old parent first, because Android will not
                        // add a view that already has a parent. Showing it again into the same
                        // layout simply re-adds it.
                        removeView();
                        layout.removeAllViews();
                        layout.addView(bannerView);
                        if (!TextUtils.isEmpty(getAdUnitId(context))) {
                            Log.e(StringDecryptor.decrypt("", ""), getAdUnitId(context) + StringDecryptor.decrypt("", ""));
                        }
                        onViewShown(context, bannerView);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
