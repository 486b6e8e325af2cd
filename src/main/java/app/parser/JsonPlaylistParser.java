/*
 * Reads a JSON blob captured from page HTML and turns its source array into download items. Track
 * metadata from the JSON fills the title, description and offset fields, and the loop then builds
 * one item per source whose address has the expected prefix. Any parse or lookup failure ends the
 * work and returns the items built so far.
 */
package app.parser;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import app.download2.NetUtils;
import app.download2.UrlRuleStore;
import app.model.MediaItem2;
import app.res.StringDecryptor;

/**
 * Parser for playlist entries embedded as JSON in page HTML.
 */
public class JsonPlaylistParser extends BaseParser {
    /**
     * These fields persist on the instance, so a later call whose JSON lacks track data keeps the
     * previous title, description and offset, and a leftover title also stops defaultTitle from
     * being used.
     */
    String title = "";
    String description = "";
    int offsetMs = 0;

    /**
     * Parse media sources from JSON data embedded in the HTML response.
     * @param defaultTitle Fallback title
     * @param html The page HTML containing JSON data
     * @return ArrayList of resolved media items
     */
    public ArrayList<MediaItem2> parseJsonEntries(Context context, String defaultTitle, String pageUrl, String html) {
        ArrayList<MediaItem2> sources = new ArrayList<>();
        try {
            // DOTALL lets the captured JSON span line breaks in the page.
            Pattern dataPattern = Pattern.compile(StringDecryptor.decrypt("", ""), Pattern.DOTALL);
            Matcher dataMatcher = dataPattern.matcher(html);
            if (dataMatcher.find()) {
                JSONObject jsonData = new JSONObject(dataMatcher.group(1));
                JSONObject configData = jsonData.getJSONObject(StringDecryptor.decrypt("", ""));
                JSONObject trackData = configData.optJSONObject(StringDecryptor.decrypt("", ""));
                if (trackData != null) {
                    title = trackData.optString(StringDecryptor.decrypt("", ""));
                    description = trackData.optString(StringDecryptor.decrypt("", ""));
                    // The value is in seconds and becomes milliseconds, e.g. 90 becomes 90000;
                    // optInt gives 0 when the key is missing.
                    offsetMs = trackData.optInt(StringDecryptor.decrypt("", "")) * 1000;
                }
                if (TextUtils.isEmpty(title)) {
                    title = defaultTitle;
                }
                // A missing source array throws, which the catch below turns into an empty or
                // partial result.
                JSONArray sourceArray = configData.getJSONArray(StringDecryptor.decrypt("", ""));
                for (int i = 0; i < sourceArray.length(); i++) {
                    JSONObject source = sourceArray.getJSONObject(i);
                    String videoUrl = source.getString(StringDecryptor.decrypt("", ""));
                    if (videoUrl.startsWith(StringDecryptor.decrypt("", ""))) {
                        // Height is derived from the array index as i * 120 + 360, giving 360,
                        // 480, 600 and so on. Skipped entries still use up an index, and the
                        // description goes where other parsers pass a cover.
                        MediaItem2 item = NetUtils.createDownloadTask(videoUrl, pageUrl, title, i * 120 + 360, offsetMs, description);
                        item.setUserAgent(UrlRuleStore.getUserAgent(context));
                        sources.add(item);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return sources;
    }
}
