/*
 * Turns an ImageView into a cast button. Tapping it launches a fixed external app when
 * PackageUtils finds it installed, and otherwise shows a dialog that offers to open that app's
 * store page. The dialog reports its life to an ActionListener: 1 when it is built, then 0 once
 * when it closes through the install button, the cancel button or any other dismissal. The
 * constructor sets the icon and the click listener, so with a null ImageView the helper never
 * reacts to anything.
 */
package app.cast;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import app.base.AdPauseCallbacks;
import app.castui.DialogLayoutIds;
import app.castui.DialogViewIds;
import app.castui.DimenIds;
import app.castui.DrawableIds;
import app.core.AppContextHolder;
import app.store.PackageUtils;
import app.store.StoreLauncher;

public class CastButtonHelper implements View.OnClickListener {

    private ImageView imageView;
    /**
     * AdPauseCallbacks is passed wherever a Context is needed (inflater, dialog builder,
     * resources), so the object given here must be one.
     */
    private AdPauseCallbacks context;

    private ActionListener listener;

    public CastButtonHelper(ImageView imageView, AdPauseCallbacks context, ActionListener actionListener) {
        this.imageView = imageView;
        this.context = context;
        this.listener = actionListener;

        if (imageView != null) {
            imageView.setImageResource(DrawableIds.castIcon);
            imageView.setOnClickListener(this);
        }
    }

    public static boolean isContextUsable(AdPauseCallbacks ctx) {
        return (ctx != null && !ctx.isInactive());
    }

    private void showCastDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View dialogView = layoutInflater.inflate(DialogLayoutIds.castDialog, null, false);

        final Dialog mCastDialog = new AlertDialog.Builder(context).u(dialogView).v();
        if (listener != null) {
            listener.onAction(1);
        }

        mCastDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onAction(0);
                }
            }
        });

        // Opens the store listing for the same package name that onClick checks for.
        dialogView.findViewById(DialogViewIds.installButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAction(0);
                }

                StoreLauncher.openMarket(context, "cast.video.screenmirroring.casttotv", "%26utm_medium%3DPlayPage");
                // 0 is reported above, so the dismiss listener does not report it again.
                mCastDialog.setOnDismissListener(null);
                mCastDialog.dismiss();
            }
        });

        // Cancel clears the dismiss listener before dismissing and then reports 0 itself.
        // Whichever way the dialog closes, exactly one 0 follows the 1.
        dialogView.findViewById(DialogViewIds.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCastDialog.setOnDismissListener(null);
                mCastDialog.dismiss();
                if (listener != null) {
                    listener.onAction(0);
                }
            }
        });

        //调整窗口的大小
        int popWidth = context.getResources().getDimensionPixelOffset(DimenIds.dialogWidth);
        // The width is the dimen plus the decor view's horizontal padding, so the content keeps
        // the full dimen. For example, 300 px with 16 px padding on each side gives 332. Height
        // wraps the content.
        View rootView = mCastDialog.getWindow().getDecorView();
        int w = popWidth + (rootView != null ? (rootView.getPaddingLeft() + rootView.getPaddingRight()) : 0);
        mCastDialog.getWindow().setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden button takes no layout space.
     */
    public void setVisible(boolean visible) {
        if (imageView != null) {
            if (visible) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The installed check and the launch use the application context from AppContextHolder,
        // while the dialog path uses the helper's own context.
        boolean hasCastApp = PackageUtils.isAppInstalled(AppContextHolder.getContext(), "cast.video.screenmirroring.casttotv");
        if (hasCastApp) {
            StoreLauncher.launchApp(AppContextHolder.getContext(), "cast.video.screenmirroring.casttotv");
        } else {
            showCastDialog();
        }
    }

    public interface ActionListener {
        void onAction(int type);                    // 0 close, 1 open
    }
}
