/*
 * A pass-through activity. It resolves a file path from the incoming intent, taking the URI from a
 * parcelable extra for one action or from the intent data for two others. It then wraps that path
 * in a one-item PlaylistItem list and starts AllPlayerActivity with it. It finishes in every case,
 * so it never stays on the back stack.
 */
package android.supprot.design.widgit.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.PlaylistItem;

import java.util.ArrayList;

import app.res.StringDecryptor;
import unnamed.UriPathResolver;
import video.downloader.videodownloader.activity.AllPlayerActivity;

public class IntentPlayerActivity extends AppCompatActivity {
    /**
     * Returns "" when the intent is null, the action matches none of the checks, or no URI is
     * found. Otherwise it returns UriPathResolver's result unchanged.
     */
    private String getVideoPath(Intent intent) {
        String videoPath = "";
        if (intent != null) {
            String action = intent.getAction();
            Uri uri = null;
            if (StringDecryptor.decrypt("", "").equals(action)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null && bundle.containsKey(StringDecryptor.decrypt("", ""))) {
                    uri = bundle.getParcelable(StringDecryptor.decrypt("", ""));
                }
            } else if (StringDecryptor.decrypt("", "").equals(intent.getAction())
                    || StringDecryptor.decrypt("", "").equals(intent.getAction())) {
                uri = intent.getData();
            }
            if(uri != null){
                videoPath = UriPathResolver.getPath(this, uri);
            }
        }
        return videoPath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String videoPath = getVideoPath(getIntent());
        // An empty path starts nothing and only reaches finish below.
        if (!TextUtils.isEmpty(videoPath)) {
            Intent newIntent;
            ArrayList<PlaylistItem> mArrayList = new ArrayList<>();
            PlaylistItem bean = new PlaylistItem();
            // The display name is taken from the path. It is "" when parseFileName finds no valid
            // markers.
            bean.name = parseFileName(videoPath);
            bean.path = videoPath;
            bean.duration = 0;
            mArrayList.add(bean);
            newIntent = new Intent(this, AllPlayerActivity.class);
            newIntent.putExtra(StringDecryptor.decrypt("", ""),
                    "");
            newIntent.putParcelableArrayListExtra(StringDecryptor.decrypt("", ""), mArrayList);
            newIntent.putExtra(StringDecryptor.decrypt("", ""), 0);
            startActivity(newIntent);
        }
        finish();
    }

    /**
     * Returns the text between the last occurrences of two markers. For example, with the second
     * marker last at 3 and the first at 10, it returns characters 4 to 9. It returns "" when the
     * second marker is missing or at index 0, or does not come before the first.
     */
    private String parseFileName(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        int index = filePath.lastIndexOf(StringDecryptor.decrypt("", ""));
        int startIndex = filePath.lastIndexOf(StringDecryptor.decrypt("", ""));
        if (startIndex > 0 && index > startIndex) {
            return filePath.substring(startIndex + 1, index);
        }
        return "";
    }
}
