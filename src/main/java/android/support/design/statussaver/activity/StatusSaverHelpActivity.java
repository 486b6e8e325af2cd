/*
 * Shows a static explanation of how the status saver works, themed to match the screen that opened
 * it. onCreate applies the saved language, reads the "dark" extra, and sets the theme and status
 * bar colours before inflating the layout. The only actions are a button that asks the registered
 * StatusSaver callback to open another app and the up arrow, which acts as back.
 */
package android.support.design.statussaver.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.design.statussaver.R;
import android.support.design.statussaver.StatusSaver;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import app.util.AppSettings;
import app.util.LocaleUtils;


public class StatusSaverHelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale comes first, so the layout inflated below uses the chosen language's strings.
        LocaleUtils.applyLocale(this, AppSettings.getInstance(this).getLanguageIndex());


        boolean darkTheme = getIntent().getBooleanExtra("dark",false);

        if(darkTheme){
            setTheme(R.style.BaseDarkTheme);

            // The status bar is recoloured only from API 23; on older versions the theme's own bar
            // is kept. The dark theme uses a black bar with cleared flags, so the icons stay
            // light.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));

                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }
        else{
            setTheme(R.style.BaseLightTheme);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
                // The light-status-bar flag turns the icons dark so they show on the white bar.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        setContentView(R.layout.activity_status_saver_help);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.how_it_works));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if(darkTheme){
            // Only the dark theme swaps in the black background; the light theme keeps the
            // layout's own.
            findViewById(R.id.how_it_works_layout).setBackgroundResource(R.drawable.status_black_background);
        }

        findViewById(R.id.tv_open_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens when no StatusSaver callback has been registered.
                if (StatusSaver.callback != null) {
                    StatusSaver.callback.openApp("com.whatsapp", false);
                }
            }
        });
    }


    @Override
    public  boolean onOptionsItemSelected(  MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                // Other items go to the superclass, unlike the two preview screens, which return
                // true for every item.
                return super.onOptionsItemSelected(item);
        }
    }
}
