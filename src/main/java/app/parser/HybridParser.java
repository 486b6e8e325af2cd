/*
 * Collects media entries from a page in two stages. First it searches the raw body with a pattern
 * whose group 1 must be a JSON object, reads an array from it, and keeps the entries whose type
 * field equals an expected value. Only if that yields nothing does it look for an API path in the
 * body. It makes that path absolute on the referer's host and fetches it with referer and
 * user-agent headers. It then reads the same entry layout from the response. Title and duration
 * come from the page through extractField in both stages.
 */
package app.parser;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Document;

import app.download2.NetUtils;
import app.download2.UrlRuleStore;
import app.res.StringDecryptor;
import org.jsoup.Jsoup;
import http.HttpRequest;
import http.HttpResponse;
import model.MediaItem2;
import network.HttpClient;

/**
 * 混合型页面解析器
 * 从页面中提取视频资源
 */
public class HybridParser extends BaseParser {

    public ArrayList<MediaItem2> parseHybridItems(Context context, String category, String referer, String body) {
        ArrayList<MediaItem2> items = new ArrayList<MediaItem2>();

        try {
            Document doc = Jsoup.parse(body);

            String title = extractField(context, doc, StringDecryptor.decrypt("", ""));

            // The value is taken as seconds and converted to milliseconds, so 30 becomes 30000; an
            // unparsable value keeps 0.
            String durationMs = extractField(context, doc, StringDecryptor.decrypt("", ""));
            int duration = 0;
            if (!TextUtils.isEmpty(durationMs)) {
                try {
                    duration = Integer.parseInt(durationMs) * 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 使用解密的正则表达式提取数据
            String rx = StringDecryptor.decrypt("", "");
            Pattern p = Pattern.compile(rx, Pattern.DOTALL);
            Matcher m = p.matcher(body);

            // Malformed JSON in the match is caught here, so control still reaches the API stage
            // instead of ending the method.
            if (m.find()) {
                try {
                    JSONObject json = new JSONObject(m.group(1));
                    JSONArray pss = json.getJSONArray(StringDecryptor.decrypt("", ""));
                    for (int i = 0; i < pss.length(); i++) {
                        JSONObject o = pss.getJSONObject(i);
                        if (TextUtils.equals(StringDecryptor.decrypt("", ""),
                                o.optString(StringDecryptor.decrypt("", "")))) {
                            int quality = MediaItem2.parseQualityHeight(o.optString(StringDecryptor.decrypt("", "")));
                            MediaItem2 item = NetUtils.createDownloadTask(o.optString(StringDecryptor.decrypt("", "")),
                                    referer, category, quality, duration, title);
                            // Only entries from this stage get a user agent; items built from the
                            // API response below are created without setUserAgent.
                            item.setUserAgent(UrlRuleStore.getUserAgent(context));
                            items.add(item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Returning early means the network request happens only when the embedded data
            // produced no item.
            if (!items.isEmpty()) {
                return items;
            }

            // 从API获取 - 使用解密的API路径
            p = Pattern.compile(StringDecryptor.decrypt("", ""));
            m = p.matcher(body);
            if (m.find()) {
                // There are three cases. A path starting with the first prefix gets the referer's
                // host prepended directly. One starting with neither prefix gets the host plus a
                // separator. One already starting with the second prefix is used unchanged.
                String url = m.group(1);

                if (url.startsWith(StringDecryptor.decrypt("", ""))) {
                    url = NetUtils.extractHost(referer) + url;
                } else if (!url.startsWith(StringDecryptor.decrypt("", ""))) {
                    url = NetUtils.extractHost(referer) +
                            StringDecryptor.decrypt("", "") + url;
                }

                HttpRequest request = new HttpRequest.HttpRequestBuilder()
                        .url(url)
                        .addHeader(StringDecryptor.decrypt("", ""), referer)
                        .addHeader(StringDecryptor.decrypt("", ""),
                                UrlRuleStore.getUserAgent(context))
                        .build();

                HttpResponse response = HttpClient.getInstance().newCall(request).execute();
                // A non-successful status produces no items from this stage, and the method
                // returns an empty list.
                if (response.isSuccessful()) {
                    JSONObject json = new JSONObject(response.body().string());
                    JSONArray pss = json.getJSONArray(StringDecryptor.decrypt("", ""));
                    for (int i = 0; i < pss.length(); i++) {
                        JSONObject o = pss.getJSONObject(i);
                        if (TextUtils.equals(StringDecryptor.decrypt("", ""),
                                o.optString(StringDecryptor.decrypt("", "")))) {
                            int quality = MediaItem2.parseQualityHeight(o.optString(StringDecryptor.decrypt("", "")));
                            MediaItem2 item = NetUtils.createDownloadTask(o.optString(StringDecryptor.decrypt("", "")),
                                    referer, category, quality, duration, title);
                            items.add(item);
                        }
                    }
                }
                response.close();
            }

        } catch (Throwable e) {
            // Catching Throwable means even errors end with the items returned as collected.
            // Nothing is reported to AppLogger here.
            e.printStackTrace();
        }

        return items;
    }

}
