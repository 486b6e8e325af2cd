package android.supprot.design.widgit.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.inshot.inplayer.bean.VideoPlayListBean;
import com.inshot.xplayer.activities.PlayerActivity;

import java.util.ArrayList;

import unnamed.StringLookup;
import unnamed.UriPathResolver;

public class IntentPlayerActivity extends AppCompatActivity {
    private String getVideoPath(Intent intent) {
        String videoPath = "";
        if (intent != null) {
            String action = intent.getAction();
            Uri uri = null;
            if (StringLookup.get("").equals(action)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null && bundle.containsKey(StringLookup.get(""))) {
                    uri = bundle.getParcelable(StringLookup.get(""));
                }
            } else if (StringLookup.get("").equals(intent.getAction())
                    || StringLookup.get("").equals(intent.getAction())) {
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
        if (!TextUtils.isEmpty(videoPath)) {
            Intent newIntent;
            ArrayList<VideoPlayListBean> mArrayList = new ArrayList<>();
            VideoPlayListBean bean = new VideoPlayListBean();
            bean.title = parseFileName(videoPath);
            bean.path = videoPath;
            bean.duration = 0;
            bean.subtitlePath = "";
            bean.format = "";
            bean.size = 0;
            mArrayList.add(bean);
            newIntent = new Intent(this, PlayerActivity.class);
            newIntent.putExtra(StringLookup.get(""),
                    "");
            newIntent.putParcelableArrayListExtra(StringLookup.get(""), mArrayList);
            newIntent.putExtra(StringLookup.get(""), 0);
            startActivity(newIntent);
        }
        finish();
    }

    private String parseFileName(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        int index = filePath.lastIndexOf(StringLookup.get(""));
        int startIndex = filePath.lastIndexOf(StringLookup.get(""));
        if (startIndex > 0 && index > startIndex) {
            return filePath.substring(startIndex + 1, index);
        }
        return "";
    }
}
