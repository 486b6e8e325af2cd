package splash;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import action.DialogAction;
import app.res.StringIds;

import java.util.ArrayList;

/**
 * Shows the start-up dialogs (DialogAction) and keeps the ones still open, so that clearDialogs
 * can close them. Must be called on the UI thread.
 */
public class DialogManager {

    private static DialogManager instance;
    private final ArrayList<AlertDialog> dialogs = new ArrayList<>();

    public static synchronized DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    private DialogManager() {
    }

    /** What the user chose: confirm button, or cancel button / back. */
    public abstract static class ActionCallback {
        public void onConfirm() {
        }

        public void onCancel() {
        }
    }

    /** Closes the dialogs still open. */
    public synchronized void clearDialogs() {
        for (final AlertDialog dialog : new ArrayList<>(dialogs)) {
            dialog.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }
        dialogs.clear();
    }

    /** Returns whether the dialog was shown: not over a finishing or destroyed activity. */
    public boolean showActionDialog(Activity activity, DialogAction action, final ActionCallback callback) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(action.getMessageRes())
                .setPositiveButton(action.getConfirmRes(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        callback.onCancel();
                    }
                })
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                synchronized (DialogManager.this) {
                    dialogs.remove(dialog);
                }
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        synchronized (this) {
            dialogs.add(dialog);
        }
        return true;
    }
}
