/*
 * Checks that buying the lifetime item from the main screen changes the stored limit only when the
 * billing stub reports the purchase as paid, and that each outcome shows its own toast. The paid
 * flag and the stored limit outlive a single test, so the test sets them and the After method puts
 * both back.
 */
package tabs;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.res.StringIds;
import app.util.AppSettings;
import billing.BillingService;
import video.downloader.videodownloader.activity.MainTabsActivity;
import start.Ui;

/** "Remove ads" (the home page's purchase tile): the ads go only when the store answers paid. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    @Rule
    public final Ui screens = new Ui();

    /**
     * Runs after each test so the next one starts unpaid and with a limit of 0, whatever this one
     * left behind.
     */
    @After
    public void unpaid() {
        BillingService.setPaidForTest(false);
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setLimit(0);
    }

    @Test
    public void unpaidChangesNothingPaidRemovesTheAds() {
        MainTabsActivity host = screens.start(MainTabsActivity.class);
        // While unpaid, the purchase must leave the limit at 0 and show the failure text as the
        // latest toast.
        host.purchase("video.downloader.videodownloader.lifetime");
        assertEquals(0, AppSettings.getInstance(host).getLimit());
        assertEquals(host.getString(StringIds.purchaseFailed), ShadowToast.getTextOfLatestToast());

        // Switching the billing stub to paid makes the very same call set the limit to 1 and show
        // the success text.
        BillingService.setPaidForTest(true);
        host.purchase("video.downloader.videodownloader.lifetime");
        assertEquals(1, AppSettings.getInstance(host).getLimit());
        assertEquals(host.getString(StringIds.purchaseDone), ShadowToast.getTextOfLatestToast());
    }
}
