/*
 * Turns a JSON response body into MediaItem2 entries, one for each element of a tracks array
 * reached through a fixed chain of nested keys. Each track becomes either a download task that
 * also carries its plain URL and the shared source string, or a plain task of kind 3, depending on
 * its integer type field. Any parse error is printed and the items collected so far are returned,
 * so callers get a partial or empty list rather than an exception.
 */
package app.parser;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.download2.NetUtils;
import app.model.MediaItem2;
import app.res.StringDecryptor;

public class ApiStreamParser extends BaseParser  {

    public ArrayList<MediaItem2> fetchStreams(Context context, String pageTitle, String pageUrl, String sourceCode) {
        ArrayList<MediaItem2> mediaItem2List = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(sourceCode);
            // Only the first element of the nested array is read, and getJSONObject or
            // getJSONArray throws on a missing key, so one missing level ends the whole parse in
            // the catch.
            JSONObject data = root.getJSONObject(StringDecryptor.decrypt("", "")).getJSONObject(StringDecryptor.decrypt("", "")).getJSONArray(StringDecryptor.decrypt("", "")).getJSONObject(0);
            JSONObject sources = data.getJSONObject(StringDecryptor.decrypt("", ""));
            // optString returns an empty string for an absent key, so every track may get an empty
            // source.
            String source = sources.optString(StringDecryptor.decrypt("", ""));

            JSONArray tracks =  sources.getJSONArray(StringDecryptor.decrypt("", ""));
            for (int k = 0; k < tracks.length(); k++) {
                JSONObject obj = tracks.getJSONObject(k);
                String url = SearchResultParser.parseFirstItem(obj);
                int type = obj.getInt(StringDecryptor.decrypt("", ""));
                // A track of type 2 gets a second URL from parseFirstItemAlt; every other type
                // gets a kind-3 task.
                if (type == 2) {
                    String downloadUrl = SearchResultParser.parseFirstItemAlt(obj);
                    MediaItem2 task = NetUtils.createDownloadTaskWithExtra(downloadUrl, pageUrl, pageTitle, 0, 0, url, source);
                    mediaItem2List.add(task);
                } else {
                    MediaItem2 mediaItem2 = NetUtils.createTask(url, pageUrl, 3, StringDecryptor.decrypt("", ""), source);
                    mediaItem2List.add(mediaItem2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mediaItem2List;
    }
}
