/*
 * Turns a JSON response into MediaItem2 download entries. parse chooses between two layouts, finds
 * the object that holds the sources and passes it to parseSources, which adds one item per
 * matching key to a list the two methods share. If parse itself throws, the raw text goes to the
 * inherited parseEntries, and its results are appended after any items already collected.
 */
package app.parser;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.download2.NetUtils;
import app.model.MediaItem2;
import app.res.StringDecryptor;

public class JsonSourceParser extends BaseParser {

    public static String cachedUrl;
    public static String lastReferer = "";

    /**
     * Fills mediaItems in place. Any exception stops the loop but leaves items already added in
     * the list, so a sources object that is bad partway through still yields its earlier entries.
     */
    private void parseSources(JSONObject obj,ArrayList<MediaItem2> mediaItems,String referer) {
        try {
            String label = "";
            // The label is optional: a missing array, an empty array or a missing field is logged
            // and leaves label as the empty string.
            try {
                JSONArray tracks = obj.getJSONArray(StringDecryptor.decrypt("", ""));
                JSONObject track = tracks.getJSONObject(0);
                label = track.optString(StringDecryptor.decrypt("", ""));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            String title = obj.optString(StringDecryptor.decrypt("", ""));
            JSONObject sourcesJson = obj.getJSONObject(StringDecryptor.decrypt("", ""));
            // Converts seconds to milliseconds, so 95 becomes 95000; a missing or non-numeric
            // value gives 0.
            int durationMs = obj.optInt(StringDecryptor.decrypt("", "")) * 1000;

            Iterator it = sourcesJson.keys();
            while(it.hasNext()) {
                String key = (String) it.next();
                if(key.startsWith(StringDecryptor.decrypt("", ""))) {
                    // Drops the first four characters of the key and reads the rest as a height,
                    // so a key "abcd720" gives "720".
                    String quality = key.substring(4);
                    int height = MediaItem2.parseHeight(quality);

                    String videoUrl = sourcesJson.getString(key);
                    MediaItem2 mediaItem = NetUtils.createDownloadTask(videoUrl, referer, title,height,durationMs,label);
                    mediaItems.add(mediaItem);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The title argument is used only by the fallback; parsed items take their title from the
     * JSON. Each key is probed with opt and instanceof first, so choosing between the object and
     * array layouts does not throw.
     */
    public ArrayList<MediaItem2> parse(Context context,String title, String referer, String jsonString) {
        ArrayList<MediaItem2> list = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(jsonString);
            Object obj = json.opt(StringDecryptor.decrypt("", ""));
            if(obj instanceof JSONObject) {
                JSONObject result = json.getJSONObject(StringDecryptor.decrypt("", ""));
                obj = result.opt(StringDecryptor.decrypt("", ""));
                if(obj instanceof JSONObject) {
                    parseSources(result.getJSONObject(StringDecryptor.decrypt("", "")),list,referer);
                } else {
                    JSONArray sources = result.getJSONArray(StringDecryptor.decrypt("", ""));
                    parseSources(sources.getJSONObject(0),list,referer);
                }
            } else {
                obj = json.opt(StringDecryptor.decrypt("", ""));
                if(obj instanceof JSONArray) {
                    JSONArray response = json.getJSONArray(StringDecryptor.decrypt("", ""));
                    // Every response element is visited, but only the first entry of each
                    // element's sources array is parsed.
                    for(int i=0;i<response.length();i++) {
                        JSONObject result = response.getJSONObject(i);
                        obj = result.opt(StringDecryptor.decrypt("", ""));
                        if (obj instanceof JSONArray) {
                            JSONArray sources = result.getJSONArray(StringDecryptor.decrypt("", ""));
                            parseSources(sources.getJSONObject(0),list,referer);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            list.addAll(parseEntries(referer,jsonString,title,0,""));
        }
        return list;
    }
}
