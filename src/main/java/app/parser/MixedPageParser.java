/*
 * Finds media entries referenced by a data URL inside a page. fetchItems stores the referer, title
 * and category in fields. It then scans elements matched by a selector for one carrying the URL
 * attribute. If SupportChecker accepts the referer, it passes that URL to parseJsonItems.
 * parseJsonItems fetches the URL, pulls a fragment out with a pattern, prefixes it to form a JSON
 * array, and reads source lists from the first matching entry that yields items. It reads these
 * fields instead of taking parameters, so fetchItems must set them before calling it.
 */
package app.parser;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import app.download2.NetUtils;
import app.res.StringDecryptor;
import org.jsoup.Jsoup;
import http.HttpRequest;
import http.HttpResponse;
import model.MediaItem2;
import network.HttpClient;
import support.SupportChecker;

/**
 * 混合型页面解析器
 * 从页面中提取视频资源
 */
public class MixedPageParser extends BaseParser {

    /**
     * Set by fetchItems and read by parseJsonItems when building each item.
     */
    private String title;
    private String category;
    private String referer;

    private ArrayList<MediaItem2> parseJsonItems(String jsonUrl) {
        ArrayList<MediaItem2> items = new ArrayList<MediaItem2>();

        HttpResponse response = null;
        try {
            HttpRequest request = new HttpRequest.HttpRequestBuilder()
                    .url(jsonUrl)
                    .build();

            response = HttpClient.getInstance().newCall(request).execute();
            if (response.isSuccessful()) {
                String jsonBody = response.body().string();

                // 使用解密的正则表达式解析数据
                String dataPattern = StringDecryptor.decrypt("", "");
                Pattern p = Pattern.compile(dataPattern, Pattern.DOTALL);
                Matcher m = p.matcher(jsonBody);

                // The text given to JSONArray is a fixed prefix from StringDecryptor followed by
                // capture group 1, so the combination must form a valid array.
                if (m.find()) {
                    String dataJson = StringDecryptor.decrypt("", "") + m.group(1);
                    JSONArray dataArray = new JSONArray(dataJson);

                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject dataObj = dataArray.getJSONObject(i);
                        // The value read here only decides which entries are processed; the
                        // download address comes from each source below.
                        String url = dataObj.optString(StringDecryptor.decrypt("", ""));

                        // 处理不同类型的资源
                        if (TextUtils.equals(url, StringDecryptor.decrypt("", "")) ||
                                TextUtils.equals(url, StringDecryptor.decrypt("", ""))) {

                            JSONArray sources = dataObj.getJSONArray(StringDecryptor.decrypt("", ""));
                            for (int j = 0; j < sources.length(); j++) {
                                JSONObject src = sources.getJSONObject(j);
                                String videoUrl = src.optString(StringDecryptor.decrypt("", ""));
                                if (!TextUtils.isEmpty(videoUrl)) {
                                    // optString is given a fallback, so a source missing the
                                    // quality field is parsed from the default string instead.
                                    int quality = MediaItem2.parseQualityHeight(src.optString(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "")));
                                    MediaItem2 item = NetUtils.createDownloadTask(videoUrl, referer,
                                            category, quality, 0, title);
                                    items.add(item);
                                }
                            }

                            // The loop stops after the first matching entry that produced at least
                            // one item. A matching entry with no usable sources lets the loop
                            // continue.
                            if (!items.isEmpty()) {
                                break;
                            }
                        }
                    }
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (response != null) response.close();
        }

        return items;
    }

    public ArrayList<MediaItem2> fetchItems(Context context, String category, String referer, String body) {
        ArrayList<MediaItem2> items = new ArrayList<MediaItem2>();
        this.referer = referer;

        try {
            // 解析页面数据
            Document doc = Jsoup.parse(body);

            // title and category are kept in fields for parseJsonItems. The page's category wins
            // when present; otherwise the caller's value is stored.
            title = extractField(context, doc, StringDecryptor.decrypt("", ""));

            String temp = extractField(context, doc, StringDecryptor.decrypt("", ""));
            if (!TextUtils.isEmpty(temp)) {
                this.category = temp;
            } else {
                this.category = category;
            }

            // 查找动态加载的数据源
            Iterator<Element> dataElements = doc.select(StringDecryptor.decrypt("", "")).iterator();
            while (dataElements.hasNext()) {
                Element element = dataElements.next();
                if (element == null || !element.hasAttr(StringDecryptor.decrypt("", ""))) {
                    continue;
                }

                String jsonUrl = element.attr(StringDecryptor.decrypt("", ""));
                // The support check depends only on the referer, so it gives the same answer for
                // every element. If it fails, no element is used and an empty list is returned. If
                // it passes, only the first element with the attribute is fetched, and its result
                // replaces items even when empty.
                if (SupportChecker.isSupported(context, referer)) {
                    items = parseJsonItems(jsonUrl);
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }

}
