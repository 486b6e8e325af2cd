/*
 * Shows AlertDialogs with a tinted background and a width capped by both a dimension resource and
 * the screen. createDialog and showDialog choose the tint from AppUtils.isAltDialogStyle, and
 * every path ends in showDialogSafely. That method sets the background, shows the dialog and then
 * resizes its window. The screen size comes from the default display unless screenWidth and
 * screenHeight are both above 0.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import app.log.AppLogger;
import app.res.StringDecryptor;
import app.resources.ColorRes;
import app.resources.DimenRes;
import app.resources.DrawableRes;

public class DialogUtils {
    /**
     * getScreenSize returns these two fields only when both are above 0; this class never writes
     * them.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * getDimension already returns pixels as a float, and rounding turns 8.4 into 8 and 8.5 into
     * 9.
     */
    public static int dimenToPixels(Context context, int dimenResId) {
        return Math.round(context.getResources().getDimension(dimenResId));
    }
    private static Drawable buildDialogBackground(Context context, boolean useAccent) {
        Drawable background = ContextCompat.getDrawable(context, DrawableRes.DIALOG_BACKGROUND);
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        background.mutate();
        if (useAccent) {
            DrawableCompat.setTint(background, ContextCompat.getColor(context, ColorRes.ACCENT));
        } else {
            DrawableCompat.setTint(background, ContextCompat.getColor(context, ColorRes.SURFACE));
        }
        return background;
    }
    public static int[] getScreenSize(Context context) {
        if (screenWidth > 0 && screenHeight > 0) {
            return new int[]{screenWidth, screenHeight};
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(StringDecryptor.decrypt("",""));
        Display display = windowManager.getDefaultDisplay();
        int[] modernSize = new int[2];
        Point point = new Point();
        display.getSize(point);
        modernSize[0] = point.x;
        modernSize[1] = point.y;
        return modernSize;
    }
    public static void limitDialogWidth(Context context, Dialog dialog) {
        if (dialog == null) {
            return;
        }
        int maxWidth = dimenToPixels(context, DimenRes.DIALOG_WIDTH);
        int dialogMargin = dimenToPixels(context, DimenRes.DIALOG_MARGIN);
        int screenWidth = getScreenSize(context)[0];
        // The margin applies on both sides. On a 1080 px screen with a 48 px margin the ideal
        // width is 984, so a 1200 px maximum becomes 984 while an 800 px maximum stays 800.
        int idealDialogWidth = screenWidth - dialogMargin * 2;
        int targetWidth = maxWidth > idealDialogWidth ?
                idealDialogWidth : maxWidth;
        Window window = dialog.getWindow();
        if (null != window) {
            // Only the width is constrained; the height still wraps the content.
            window.setLayout(targetWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
    public static AlertDialog createDialog(Context context, AlertDialog.Builder dialogBuilder) {
        return createAndShowDialog(context, dialogBuilder, AppUtils.isAltDialogStyle(context));
    }

    public static AlertDialog createAndShowDialog(Context context, AlertDialog.Builder dialogBuilder, boolean useAccent) {
        AlertDialog dialog = dialogBuilder.create();
        showDialogSafely(context, dialog, useAccent);
        return dialog;
    }

    public static void showDialog(Context context, AlertDialog dialog) {
        showDialogSafely(context, dialog, AppUtils.isAltDialogStyle(context));
    }

    public static void showDialogSafely(Context context, AlertDialog dialog, boolean useAccent) {
        // A null or already visible dialog is left as it is, so repeated calls never show it
        // twice.
        if (dialog == null || dialog.isShowing()){
            return;
        }
        // With AppConfig.isEnabledO false or no window, the dialog is shown with its default
        // background and width.
        if (!AppConfig.isEnabledO(context) || dialog.getWindow() == null) {
            dialog.show();
            return;
        }
        try {
            dialog.getWindow().setBackgroundDrawable(buildDialogBackground(context, useAccent));
            dialog.show();
            limitDialogWidth(context, dialog);
        } catch (Exception e) {
            // A styling failure is logged, and the dialog is still shown if it has not appeared
            // yet, so the user sees it even unstyled.
            AppLogger.getInstance().logException(context, e);
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

}
