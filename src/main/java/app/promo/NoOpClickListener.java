/*
 * Click handler with an empty onClick, so the view it is attached to takes taps without any
 * action.
 */
package app.promo;

import android.view.View;

class NoOpClickListener implements android.view.View.OnClickListener {
    final GuideDialogController controller;

    NoOpClickListener(GuideDialogController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
    }
}
