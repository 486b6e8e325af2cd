/* Stand-in for the maker's "more apps" promotion screen: that catalogue is the maker's cross-promotion service, which
   is not rebuilt; this plain screen only says that there are no other apps to show. */
package video.downloader.videodownloader.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.res.StringIds;

public class MoreAppsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(StringIds.moreAppsTitle);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(StringIds.moreAppsEmpty);
        setContentView(text);
    }
}
