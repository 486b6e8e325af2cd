/* Stand-in for the ad framework's native-ad row styler: no native ad ever fills here, so the placeholder row is
 * left empty. */
package app.ui;

import android.app.Activity;
import android.view.ViewGroup;

public class ViewStyler {
    public static final ViewStyler instance = new ViewStyler();

    public void attach(Activity activity, ViewGroup layout) {
        layout.removeAllViews();
    }

    public void apply(Activity activity, ViewGroup layout) {
        attach(activity, layout);
    }
}
