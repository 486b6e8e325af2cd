/* Stand-in for the in-app billing service (the app store's purchase flow): there is no store here, so every
 * purchase answers unpaid. Only a test's own call to setPaidForTest makes it answer paid. */
package billing;

import android.app.Activity;

public class BillingService {

    public interface PurchaseListener {
        void onPurchaseResult(String sku, boolean paid);
    }

    private static boolean paidForTest;

    /** For tests only: the answer of the next purchases. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static void purchase(Activity activity, String sku, PurchaseListener listener) {
        if (listener != null) {
            listener.onPurchaseResult(sku, paidForTest);
        }
    }
}
