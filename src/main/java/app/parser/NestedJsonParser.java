/*
 * Reads media entries from a body that is itself a nested JSON document. It walks a fixed chain of
 * objects to a page object that may supply the category, then takes the first video in a list.
 * From that video's first nested entry it derives three things: a duration through the inherited
 * parseTimestamp, a label, and a list of direct sources. Each source yields one MediaItem2 with
 * its height and first URL. A missing required key aborts the parse and returns the entries built
 * so far.
 */
package app.parser;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.download2.NetUtils;
import app.res.StringDecryptor;
import model.MediaItem2;

/**
 * 嵌套JSON解析器
 * 解析多层嵌套的JSON数据结构
 */
public class NestedJsonParser extends BaseParser {

    public ArrayList<MediaItem2> parseNestedItems(Context context, String category, String referer, String body) {
        ArrayList<MediaItem2> items = new ArrayList<MediaItem2>();

        try {
            JSONObject json = new JSONObject(body);
            JSONObject props = json.getJSONObject(StringDecryptor.decrypt("", ""));
            JSONObject pg = props.getJSONObject(StringDecryptor.decrypt("", ""));

            String temp = pg.optString(StringDecryptor.decrypt("", ""));
            if (!TextUtils.isEmpty(temp)) {
                category = temp;
            }

            JSONObject main = pg.getJSONObject(StringDecryptor.decrypt("", ""))
                    .getJSONObject(StringDecryptor.decrypt("", ""));
            JSONArray videoList = main.getJSONArray(StringDecryptor.decrypt("", ""));
            // Only the first video is used; an empty list throws, and the result is empty.
            JSONObject videoInfo = videoList.getJSONObject(0);

            String durationStr = videoInfo.optString(StringDecryptor.decrypt("", ""));
            int length = parseTimestamp(durationStr);

            JSONObject labelObj = videoInfo.getJSONArray(StringDecryptor.decrypt("", "")).getJSONObject(0);

            // The label is optional: its deep lookup has its own catch, so a missing path leaves
            // it empty instead of aborting.
            String label = "";
            try {
                JSONObject labels = labelObj.getJSONArray(StringDecryptor.decrypt("", ""))
                        .getJSONObject(0)
                        .getJSONArray(StringDecryptor.decrypt("", ""))
                        .getJSONObject(0)
                        .getJSONArray(StringDecryptor.decrypt("", ""))
                        .getJSONObject(0);
                label = labels.getString(StringDecryptor.decrypt("", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The sources path has no such guard, so if it is absent, parsing ends with no items.
            JSONArray directs = labelObj.getJSONArray(StringDecryptor.decrypt("", ""))
                    .getJSONObject(0)
                    .getJSONArray(StringDecryptor.decrypt("", ""));

            for (int i = 0; i < directs.length(); i++) {
                JSONObject o = directs.getJSONObject(i);
                String qualityStr = o.optString(StringDecryptor.decrypt("", ""));
                int quality = MediaItem2.parseQualityHeight(qualityStr);

                // Each source must carry an array of addresses, and only its first address is
                // used. A source without the array aborts the loop, but the items added before it
                // are kept.
                JSONArray temps = o.getJSONArray(StringDecryptor.decrypt("", ""));
                String url = temps.getString(0);

                MediaItem2 item = NetUtils.createDownloadTask(url, referer, category, quality, length, label);
                items.add(item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }

}
