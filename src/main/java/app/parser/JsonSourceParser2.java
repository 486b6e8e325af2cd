/*
 * Turns a JSON document of media sources into download items, optionally fetching that JSON first.
 * When pageUrl equals cookies, a marker built from part of pageUrl is searched in the given text.
 * The text after it, up to a terminator, becomes a path appended to a fixed prefix, and the
 * response body replaces json. The JSON then yields items from a source array and at most one item
 * from a second array. Finally every item gets the cookies the WebView CookieManager holds for its
 * address, plus the configured user agent.
 */
package app.parser;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.download2.AppConfig;
import app.download2.NetUtils;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.model.MediaItem2;
import app.net.HttpClient;
import app.res.StringDecryptor;

/**
 * Parser for sites that deliver media source data as JSON.
 */
public class JsonSourceParser2 extends BaseParser {
    /**
     * Parse JSON-encoded media source data.
     * When pageUrl equals cookies, the JSON is first fetched from an address
     * located in the given text.
     * @param title The title for the created items
     * @param json The JSON text, or text containing the address of the JSON
     * @return ArrayList of resolved media items
     */
    public ArrayList<MediaItem2> parseJsonResponse(Context context, String title, String pageUrl, String cookies, String json) {
        ArrayList<MediaItem2> sources = new ArrayList<>();
        try {
            if (TextUtils.equals(pageUrl, cookies)) {
                // Build the marker to look up from a part of the page URL
                String marker = pageUrl.substring(pageUrl.indexOf(StringDecryptor.decrypt("", "")),
                        pageUrl.contains(StringDecryptor.decrypt("", "")) ?
                                pageUrl.indexOf(StringDecryptor.decrypt("", "")) :
                                pageUrl.length())
                        + StringDecryptor.decrypt("", "");
                int startIndex = json.indexOf(marker);
                // A marker at index 0 is treated the same as not found, so only a marker after the
                // first character triggers the fetch.
                if (startIndex > 0) {
                    // If the terminator is missing, endIndex is -1 and substring throws, which
                    // returns an empty list.
                    int endIndex = json.indexOf(StringDecryptor.decrypt("", ""), startIndex);
                    String dataPath = json.substring(startIndex + marker.length(), endIndex);
                    String dataUrl = StringDecryptor.decrypt("", "") + dataPath;
                    HttpRequest dataRequest = new HttpRequest.Builder()
                            .url(dataUrl)
                            .header(StringDecryptor.decrypt("", ""), AppConfig.getUserAgent(context))
                            .build();
                    HttpResponse response = HttpClient.getInstance().newCall(dataRequest).execute();
                    try {
                        // On an unsuccessful response json keeps the original text and is parsed
                        // as it is below.
                        if (response.isSuccessful()) {
                            json = response.body().string();
                        }
                    } finally {
                        response.close();
                    }
                }
            }
            JSONObject jsonData = new JSONObject(json);
            JSONObject configData = jsonData.getJSONObject(StringDecryptor.decrypt("", ""))
                    .getJSONObject(StringDecryptor.decrypt("", ""));
            // The offset is passed to each item unscaled; it is 0 when the key is missing.
            int offsetMs = configData.optInt(StringDecryptor.decrypt("", ""));
            JSONArray sourceArray = configData.getJSONArray(StringDecryptor.decrypt("", ""));
            for (int i = 0; i < sourceArray.length(); i++) {
                // Each entry must hold a nested object; a missing one throws and skips every later
                // entry.
                JSONObject sourceEntry = sourceArray.getJSONObject(i).getJSONObject(StringDecryptor.decrypt("", ""));
                String videoUrl = sourceEntry.optString(StringDecryptor.decrypt("", ""));
                int quality = sourceEntry.optInt(StringDecryptor.decrypt("", ""));
                // A missing, zero or negative quality falls back to 360.
                if (quality <= 0) {
                    quality = 360;
                }
                if (!TextUtils.isEmpty(videoUrl)) {
                    sources.add(NetUtils.createDownloadTask(videoUrl, pageUrl, title, quality, offsetMs, ""));
                }
            }
            JSONArray extraArray = configData.optJSONArray(StringDecryptor.decrypt("", ""));
            int index = 0;
            // The loop stops at the first non-empty address, so this array adds at most one item,
            // marked with source type 4, a fixed tag and height 10.
            while (true) {
                if (extraArray == null || index >= extraArray.length()) {
                    break;
                }
                String extraUrl = extraArray.getJSONObject(index).optString(StringDecryptor.decrypt("", ""));
                if (!TextUtils.isEmpty(extraUrl)) {
                    MediaItem2 item = NetUtils.createDownloadTask(extraUrl, pageUrl, title, 10, offsetMs, "");
                    item.setSourceType(4);
                    item.setTag(StringDecryptor.decrypt("", ""));
                    sources.add(item);
                    break;
                }
                index++;
            }

            // Propagate cookies to all sources
            for (int i = 0; i < sources.size(); i++) {
                // Cookies are looked up per item address, so items on different hosts can receive
                // different cookies; an empty result leaves the item's cookie unset.
                String itemCookies = CookieManager.getInstance().getCookie(sources.get(i).getUrl());
                if (!TextUtils.isEmpty(itemCookies)) {
                    sources.get(i).setCookie(itemCookies);
                }
                sources.get(i).setUserAgent(AppConfig.getUserAgent(context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sources;
    }
}
