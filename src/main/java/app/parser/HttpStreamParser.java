/*
 * Builds one media path from the response JSON, joins it to the page's host, and probes it with a
 * blocking OkHttp call that sends a value from UrlRuleStore as a header. Only a successful
 * response whose named header starts with the expected prefix yields items: a 480 task on the URL
 * reached after redirects, then optional 720 and 360 tasks from other keys, which are not probed.
 * Every item then gets the config value and, when one exists, the WebView cookie for the page.
 */
package app.parser;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import java.util.ArrayList;

import org.json.JSONObject;

import app.download2.NetUtils;
import app.download2.UrlRuleStore;
import app.model.MediaItem2;
import app.net.HttpClient;
import app.res.StringDecryptor;
import okhttp3.Request;
import okhttp3.Response;

public class HttpStreamParser extends BaseParser {

    public ArrayList<MediaItem2> fetchStreams(Context context, String pageTitle, String pageUrl, String sourceCode) {
        ArrayList<MediaItem2> mediaItem2s = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(sourceCode);
            JSONObject data = root.getJSONObject(StringDecryptor.decrypt("", ""));

            String url = "";
            // The first key takes priority over the second; with neither present url stays empty
            // and an empty list is returned.
            if (data.has(StringDecryptor.decrypt("", ""))) {
                url = NetUtils.extractHost(pageUrl) +  data.getString(StringDecryptor.decrypt("", ""));
            } else if (data.has(StringDecryptor.decrypt("", ""))) {
                url = NetUtils.extractHost(pageUrl) +  data.getString(StringDecryptor.decrypt("", ""));
            }

            String mediaUrl = "";
            if (TextUtils.isEmpty(url)) return mediaItem2s;
            Request httpRequest = new Request.Builder()
                    .url(url)  // 目标
                    .addHeader(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""))
                    .addHeader(StringDecryptor.decrypt("", ""), UrlRuleStore.getConfigValue(context))
                    .build();
            Response response = HttpClient.getClient()
                    .newCall(httpRequest)
                    .execute();
            if (response.isSuccessful()) {
                String headerValue = response.header(StringDecryptor.decrypt("", ""));
                if (!TextUtils.isEmpty(headerValue) && headerValue.startsWith(StringDecryptor.decrypt("", ""))) {
                    // response.request() is the request that produced this response, so after
                    // redirects its URL is the final one, and that URL is used only when it
                    // differs from the probed one.
                    String finalUrl = response.request().url().toString();
                    if (!TextUtils.isEmpty(finalUrl) && !finalUrl.equals(url) ) {
                        mediaUrl = finalUrl;
                    } else {
                        mediaUrl = url;
                    }

                    // Labelled 480 with a duration of 0 and an empty last argument.
                    MediaItem2 task = NetUtils.createDownloadTask(mediaUrl, pageUrl, pageTitle, 480, 0, "");

                    // The total is set only when positive, so an unknown size leaves the task's
                    // default.
                    long totalBytes = NetUtils.parseRangeTotal(response);
                    if (totalBytes > 0) task.setTotalBytes(totalBytes);
                    mediaItem2s.add(task);

                    // 720
                    if (data.has(StringDecryptor.decrypt("", ""))) {
                        String secondaryUrl = NetUtils.extractHost(pageUrl) +  data.getString(StringDecryptor.decrypt("", ""));
                        MediaItem2 task2 = NetUtils.createDownloadTask(secondaryUrl, pageUrl, pageTitle, 720, 0, "");
                        mediaItem2s.add(task2);
                    }

                    // 360
                    if (data.has(StringDecryptor.decrypt("", ""))) {
                        String secondaryUrl = NetUtils.extractHost(pageUrl) +  data.getString(StringDecryptor.decrypt("", ""));
                        MediaItem2 task2 = NetUtils.createDownloadTask(secondaryUrl, pageUrl, pageTitle, 360, 0, "");
                        mediaItem2s.add(task2);
                    }
                }
            }
            response.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The cookie is read once and applied to every item, while the config value is fetched
        // again for each item.
        String cookie = CookieManager.getInstance().getCookie(pageUrl);

        for (int j = 0; j < mediaItem2s.size(); j++) {
            mediaItem2s.get(j).setConfigValue(UrlRuleStore.getConfigValue(context));
            if (!TextUtils.isEmpty(cookie)) {
                mediaItem2s.get(j).setCookie(cookie);
            }
        }
        return mediaItem2s;
    }
}
