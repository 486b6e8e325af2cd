/*
 * Handles the guide dialog's skip button: it dismisses the dialog, then calls onSkip on the
 * controller's listener when one is set.
 */
package app.promo;

class SkipClickListener implements android.view.View.OnClickListener {
    final GuideDialogController controller;

    SkipClickListener(GuideDialogController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(android.view.View view) {
        controller.dismissDialog();
        if (controller.listener != null) {
            controller.listener.onSkip();
        }
    }
}
