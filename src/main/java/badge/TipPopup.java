/*
 * Builds a red circular TextView badge, attaches it to a ViewGroup anchor and places it in a
 * corner with gravity and margins. anchorTo must run first. setGravity and setOffset store their
 * values but apply them only once the badge carries FrameLayout layout params, which anchorTo
 * gives it. setBadgeCount updates the text and shows the badge only for counts above zero.
 */
package badge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A round count badge pinned to a corner of an anchor view (a FrameLayout such as a bottom navigation item). A
 * count of 0 hides it.
 */
public class TipPopup {
    private final TextView badge;
    private int gravity = Gravity.TOP | Gravity.END;
    private int offsetX;
    private int offsetY;

    public TipPopup(Context context) {
        badge = new TextView(context);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(10);
        badge.setGravity(Gravity.CENTER);
        // 16 dp in pixels, used as the minimum width and height; at density 2 that is 32 px. A
        // corner radius of half that makes a circle for one digit and a pill for longer counts.
        int size = (int) (16 * context.getResources().getDisplayMetrics().density);
        badge.setMinWidth(size);
        badge.setMinHeight(size);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(size / 2f);
        badge.setBackground(background);
        badge.setVisibility(View.GONE);
    }

    public TipPopup anchorTo(View anchor) {
        // A view that is not a ViewGroup is ignored; a badge already in another parent is moved,
        // since a view can have only one parent.
        if (badge.getParent() != anchor && anchor instanceof ViewGroup) {
            if (badge.getParent() != null) {
                ((ViewGroup) badge.getParent()).removeView(badge);
            }
            ((ViewGroup) anchor).addView(badge, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return this;
    }

    public TipPopup setGravity(int gravity) {
        this.gravity = gravity;
        applyLayout();
        return this;
    }

    /** Moves the badge inward from its corner by x and y, in pixels, or in dp when {@code dp} is true. */
    public TipPopup setOffset(float x, float y, boolean dp) {
        float scale = dp ? badge.getResources().getDisplayMetrics().density : 1f;
        // The cast truncates: 2.5 dp at density 3 gives 7 px.
        offsetX = (int) (x * scale);
        offsetY = (int) (y * scale);
        applyLayout();
        return this;
    }

    public TipPopup setBadgeCount(int count) {
        // Setting the text only when it differs avoids a needless relayout of the badge.
        if (!String.valueOf(count).contentEquals(badge.getText())) {
            badge.setText(String.valueOf(count));
        }
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        return this;
    }

    private void applyLayout() {
        if (!(badge.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) badge.getLayoutParams();
        // Laying out again only on a change: the callers call this from the anchor's layout listener.
        if (params.gravity == gravity && params.leftMargin == offsetX && params.topMargin == offsetY) {
            return;
        }
        params.gravity = gravity;
        params.setMargins(offsetX, offsetY, offsetX, offsetY);
        badge.setLayoutParams(params);
    }
}
