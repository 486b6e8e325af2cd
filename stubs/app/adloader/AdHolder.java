/* Stand-in for the ad framework's banner and native ad holders: no ad SDK is linked here, so each load reports no
 * fill (through BannerLoader) and no ad view is ever held or shown. */
package app.adloader;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import app.request.RequestEntry;

public class AdHolder extends BannerAdLoader {
    @Override
    public ArrayList<RequestEntry> buildRequests(Activity context) {
        return new ArrayList<>();
    }

    @Override
    public void onLoadFinished(Context context) {
    }

    @Override
    public void onViewReady(View view) {
    }

    @Override
    public void onViewShown(Context context, View view) {
    }

    @Override
    public String getAdUnitId(Context context) {
        return "";
    }
}
