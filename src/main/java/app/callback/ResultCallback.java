/*
 * Reports whether an ad was shown, and later reports when the shown ad was closed.
 */
package app.callback;

public interface ResultCallback {
    /** Whether the ad was shown. */
    void onResult(boolean shown);

    /** The shown ad was closed. */
    void onClosed();
}
