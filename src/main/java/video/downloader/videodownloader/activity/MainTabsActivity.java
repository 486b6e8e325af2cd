/*
 * Builds the tab host's options menu with icons forced visible. The ad item's title gets " (AD)"
 * appended, and the item is hidden when a limit is set or LinkOpener.isFlagged is false. The extra
 * item is hidden on first run, and the mode item is checked when the stored mode is 2.
 */
package video.downloader.videodownloader.activity;

import android.annotation.SuppressLint;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

import app.res.AnimIds;
import app.res.ViewIds;
import app.util.AppSettings;
import app.util.LinkOpener;
import mode.ModePrefs;
import tabs.HostActivity;

public class MainTabsActivity extends HostActivity {
    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AnimIds.mainMenu, menu);
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
        // A missing ad or extra item throws a NullPointerException that is caught and printed. The
        // mode item is handled outside this block, so it is still set.
        try {
            MenuItem ad = menu.findItem(ViewIds.menuAd);
            ad.setTitle(ad.getTitle() + " (AD)");
            // The ad item only stays visible when the limit is 0 and the flag is true.
            if (AppSettings.getInstance(MainTabsActivity.this).getLimit() != 0 || !LinkOpener.isFlagged(MainTabsActivity.this)) {
                ad.setVisible(false);
            }
            MenuItem item = menu.findItem(ViewIds.menuExtra);
            if (AppSettings.getInstance(this).isFirstRun()) {
                item.setVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MenuItem item = menu.findItem(ViewIds.menuMode);
        if (item != null) {
            item.setChecked((ModePrefs.getMode(this) == 2));
        }
        return super.onCreateOptionsMenu(menu);
    }
}
