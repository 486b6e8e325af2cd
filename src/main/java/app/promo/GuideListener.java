/*
 * Callbacks for the guide dialog's confirm and skip buttons, called after the dialog is dismissed.
 */
package app.promo;

public interface GuideListener {
    void onConfirm();
    void onSkip();
}
