/*
 * Handles the guide dialog's confirm button: it closes the dialog first, then calls onConfirm on
 * the controller's listener if one is set.
 */
package app.promo;

class ConfirmClickListener implements android.view.View.OnClickListener {
    final GuideDialogController controller;

    ConfirmClickListener(GuideDialogController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(android.view.View view) {
        controller.dismissDialog();
        if (controller.listener != null) {
            controller.listener.onConfirm();
        }
    }
}
