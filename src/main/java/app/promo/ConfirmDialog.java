/*
 * Builds and shows a confirmation AlertDialog from an inflated layout with close, cancel and OK
 * buttons. All three buttons dismiss the dialog, and only OK also calls the registered
 * ActionListener. The listener is read at click time, so it can be set or replaced after
 * showDialog.
 */
package app.promo;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.prep.ConfirmDialogInitializer;
import app.prep.ConfirmDialogPreloader;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

public class ConfirmDialog {

    private ActionListener listener;

    public interface ActionListener {
        void onAction();
    }

    /**
     * Close and cancel have identical behavior: each only dismisses the dialog.
     */
    private static void dismissClick(AlertDialog dialog, android.view.View view) {
        dialog.dismiss();
    }

    private static void dismissCancelClick(AlertDialog dialog, android.view.View view) {
        dialog.dismiss();
    }

    /**
     * Dismisses before calling onAction; with no listener set, OK behaves the same as cancel.
     */
    private void confirmAndDismiss(AlertDialog dialog, android.view.View view) {
        dialog.dismiss();
        if (listener != null) {
            listener.onAction();
        }
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * The two init calls run before the dialog is built. The message is formatted from one string
     * resource, with a second string resource as its argument.
     */
    public void showDialog(Context context) {
        ConfirmDialogPreloader.init(context);
        ConfirmDialogInitializer.init(context);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        final android.view.View view = LayoutInflater.from(context).inflate(LayoutIds.confirmDialog, null);
        TextView message = view.findViewById(ViewIds.confirmMessageText);
        message.setText(context.getString(StringIds.confirmDialogMessage, context.getString(StringIds.confirmDialogName)));


        view.findViewById(ViewIds.confirmCloseButton).setOnClickListener(v -> dismissClick(dialog, v));

        view.findViewById(ViewIds.confirmCancelButton).setOnClickListener(v -> dismissCancelClick(dialog, v));

        view.findViewById(ViewIds.confirmOkButton).setOnClickListener(v -> confirmAndDismiss(dialog, v));

        dialog.setView(view);
        dialog.show();
    }
}
