/*
 * Shared base for the player screens. onCreate picks a dark or light theme and status bar styling
 * from one app setting. edgeToEdge lets a subclass keep a root layout clear of the system bars on
 * newer releases, and applyDayNightMode asks the app-open ad loader to show an ad.
 */
package player;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.R;
import app.adloader.AppOpenAdLoader;
import app.util.AppSettings;

public class BaseActivity extends AppCompatActivity {

    /**
     * Hands this activity, with null as the second argument, to the AppOpenAdLoader singleton's
     * showAd. The player screens call it after a save finishes.
     */
    public void applyDayNightMode() {
        AppOpenAdLoader.getInstance().showAd(this, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A value of 1 from getRetryInterval selects the dark theme with a black navigation bar.
        // Any other value selects the light theme, whose status bar gets dark icons through
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
        if (AppSettings.getInstance(this).getRetryInterval() == 1) {
            setTheme(R.style.DarkTheme);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_dark));
            getWindow().getDecorView().setSystemUiVisibility(0);
            getWindow().setNavigationBarColor(Color.parseColor("#000000"));
        } else {
            setTheme(R.style.LightTheme);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_light));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public void edgeToEdge(View layout) {
        // Below API 35 no listener is installed, and the layout keeps its own margins.
        if (Build.VERSION.SDK_INT >= 35) {
            ViewCompat.setOnApplyWindowInsetsListener(layout, (v, windowInsets) -> applyWindowInsets(layout, v, windowInsets));
        }
    }

    private static WindowInsetsCompat applyWindowInsets(View layout, View v,
                                        WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        Insets navigationBars = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
        ((ViewGroup.MarginLayoutParams) layout.getLayoutParams()).setMargins(0, insets.top, 0, navigationBars.bottom);
        // Returning CONSUMED stops the insets from reaching child views, so they are not offset a
        // second time.
        return WindowInsetsCompat.CONSUMED;
    }
}
