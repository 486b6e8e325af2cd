/*
 * Click handler that asks MiniGuideController to dismiss its dialog; dismiss does nothing when no
 * dialog is showing.
 */
package app.promo;

class DismissClickListener implements android.view.View.OnClickListener {
    final MiniGuideController controller;

    DismissClickListener(MiniGuideController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(android.view.View view) {
        controller.dismiss();
    }
}
