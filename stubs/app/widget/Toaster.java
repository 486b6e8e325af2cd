/* Stand-in for the styled-toast library (coloured toast with an optional icon; no registry serves it): a plain
 * Toast whose text sits on a rounded background in the given colour. */
package app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

public class Toaster {
    public static Toast makeText(Context context, CharSequence message, Drawable icon, int tintColor, int duration,
                                 boolean withIcon, boolean shouldTint) {
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setPadding(pad * 2, pad, pad * 2, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(shouldTint ? tintColor : 0xFF323232);
        background.setCornerRadius(pad * 2);
        text.setBackground(background);
        if (withIcon && icon != null) {
            text.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            text.setCompoundDrawablePadding(pad);
        }
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(text);
        return toast;
    }
}
