/*
 * Keeps one process-wide flag that every loader subclass sets when an ad is shown and clears on
 * reset. Showing also posts an AdEvent on the EventBus, and recordShowTime saves the show time in
 * AppSettings.
 */
package app.adloader;

import android.content.Context;

import app.event.AdEvent;
import app.util.AppSettings;

public class AdBase {
    public static boolean adOpen = false;

    public void resetShowing() {
        adOpen = false;
    }

    public void onShown(Context context) {
        adOpen = true;
        org.greenrobot.eventbus.EventBus.getDefault().post(new AdEvent());
    }

    public void recordShowTime(Context context, long time) {

        AppSettings.getInstance(context).setInstallTime(time);

        AppSettings.getInstance(context).save(context);
    }
}
