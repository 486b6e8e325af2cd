/*
 * Resolves a video page into an API query and turns the JSON reply into media entries.
 * fetchJsonItems gets two parts, apiH and apiU, from one of two places. When the referer contains
 * a marker, they come from JSON embedded in the page; otherwise the body is parsed as JSON
 * directly. It joins both parts onto the base from AppConfig.getSetting32 with a separator.
 * parseJsonList requests that URL, may override the category and label from the reply, and builds
 * one MediaItem2 for each entry with a non-empty URL. The label and length fields are instance
 * state written during parsing.
 */
package app.parser;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Document;

import app.download2.AppConfig;
import app.download2.NetUtils;
import app.log.AppLogger;
import app.res.StringDecryptor;
import org.jsoup.Jsoup;
import http.HttpRequest;
import http.HttpResponse;
import model.MediaItem2;
import network.HttpClient;

/**
 * JSON API型解析器
 * 视频数据来自API返回的JSON响应
 */
public class JsonApiParser extends BaseParser {

    /**
     * Passed as the title of every item. It is only overwritten by a non-empty value, so a reply
     * without one reuses the label left by an earlier call on the same instance.
     */
    private String label = "";
    /**
     * Duration in milliseconds of the entry being processed; it is overwritten for each video.
     */
    private int length = 0;

    private ArrayList<MediaItem2> parseJsonList(Context context, String category, String referer, String apiUrl) {
        ArrayList<MediaItem2> items = new ArrayList<MediaItem2>();

        HttpResponse response = null;
        try {
            HttpRequest request = new HttpRequest.HttpRequestBuilder()
                    .url(apiUrl)
                    .build();

            response = HttpClient.getInstance().newCall(request).execute();
            if (response.isSuccessful()) {
                String jsonBody = response.body().string();
                JSONObject json = new JSONObject(jsonBody);

                // 获取分类和标签信息
                if (json.has(StringDecryptor.decrypt("", ""))) {
                    JSONObject catObj = json.getJSONObject(StringDecryptor.decrypt("", ""));
                    String temp = catObj.optString(StringDecryptor.decrypt("", ""));
                    if (!TextUtils.isEmpty(temp)) {
                        category = temp;
                    }
                    if (catObj.has(StringDecryptor.decrypt("", ""))) {
                        temp = catObj.getJSONObject(StringDecryptor.decrypt("", ""))
                                .optString(StringDecryptor.decrypt("", ""));
                        if (!TextUtils.isEmpty(temp)) {
                            label = temp;
                        }
                    }
                }

                // 解析视频项
                JSONObject itemList = json.getJSONObject(StringDecryptor.decrypt("", ""));
                JSONArray videos = itemList.getJSONArray(StringDecryptor.decrypt("", ""));

                for (int i = 0; i < videos.length(); i++) {
                    JSONObject video = videos.getJSONObject(i);
                    String url = video.optString(StringDecryptor.decrypt("", ""));
                    // optDouble gives NaN for a missing key, and casting NaN to int yields 0. A
                    // value of 12.5 seconds becomes 12500.
                    length = (int) (video.optDouble(StringDecryptor.decrypt("", "")) * 1000);

                    // 480 is the height used when the entry has no resolution object.
                    int quality = 480;
                    if (video.has(StringDecryptor.decrypt("", ""))) {
                        String resStr = video.optJSONObject(StringDecryptor.decrypt("", ""))
                                .optString(StringDecryptor.decrypt("", ""));
                        quality = MediaItem2.parseQualityHeight(resStr);
                    }

                    if (!TextUtils.isEmpty(url)) {
                        MediaItem2 item = NetUtils.createDownloadTask(url, referer,
                                category, quality, length, label);
                        items.add(item);
                    }
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The response is closed on every path, including parse failures.
            if (response != null) response.close();
        }

        return items;
    }

    public ArrayList<MediaItem2> fetchJsonItems(Context context, String category, String referer, String body) {
        ArrayList<MediaItem2> items = new ArrayList<MediaItem2>();

        try {
            String apiH = "";
            String apiU = "";

            if (referer.contains(StringDecryptor.decrypt("", ""))) {
                // On this branch, the page's embedded data is read as text and walked three
                // objects deep to reach the object that holds both API parts.
                Document doc = Jsoup.parse(body);
                String vl = doc.l0(StringDecryptor.decrypt("", "")).q0();
                JSONObject obj = new JSONObject(vl);
                JSONObject sea = obj.getJSONObject(StringDecryptor.decrypt("", ""))
                        .getJSONObject(StringDecryptor.decrypt("", ""))
                        .getJSONObject(StringDecryptor.decrypt("", ""));
                apiH = sea.getJSONObject(StringDecryptor.decrypt("", ""))
                        .optString(StringDecryptor.decrypt("", ""));
                apiU = sea.getJSONObject(StringDecryptor.decrypt("", ""))
                        .optString(StringDecryptor.decrypt("", ""));
            } else {
                // Otherwise the body itself must be JSON, with a single wrapping object that holds
                // the two parts.
                String temp = body;
                JSONObject json = new JSONObject(temp);
                json = json.getJSONObject(StringDecryptor.decrypt("", ""));
                apiH = json.optString(StringDecryptor.decrypt("", ""));
                apiU = json.optString(StringDecryptor.decrypt("", ""));
            }

            // optString gives empty strings for missing parts, so the URL is built either way as
            // base + apiH + separator + apiU.
            String api = AppConfig.getSetting32(context) + apiH + StringDecryptor.decrypt("", "") + apiU;
            // parseJsonList handles its own failures, so only extraction errors from above reach
            // this catch and AppLogger.
            items = parseJsonList(context, category, referer, api);

        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().logException(context, e);
        }

        return items;
    }

}
