/*
 * Finds downloadable streams on an HTML page. search parses the page, picks a title and follows
 * the first selected element whose attribute value passes a substring check. fetchResults requests
 * that URL and turns each regex match in the reply into a MediaItem2 with a height. search sets
 * the title and baseUrl4 fields that fetchResults reads, so fetchResults relies on search running
 * first.
 */
package app.parser;

import android.content.Context;
import android.text.TextUtils;

import app.download2.HtmlScraper;
import app.download2.NetUtils;
import app.download2.UrlRuleStore;
import app.log.AppLogger;
import app.res.StringDecryptor;
import model.MediaItem2;
import network.HttpClient;
import org.jsoup.Jsoup;
import http.HttpRequest;
import http.HttpResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchSource2 extends BaseParser {
    private String title;
    private String baseUrl4;

    public ArrayList<MediaItem2> search(Context context, String title, String url4, String src) {
        ArrayList<MediaItem2> entity = new ArrayList<>();
        // This must be stored before fetchResults runs, because it is sent as a request header and
        // passed to every created item.
        baseUrl4 = url4;
        try {
            org.jsoup.nodes.Document document = Jsoup.parse(src);
            final String title2 = document.L0();
            // The value from L0 wins when it is non-empty; otherwise the caller's title is used.
            if (!TextUtils.isEmpty(title2)) {
                this.title = title2;
            } else {
                this.title = title;
            }
            final List<org.jsoup.nodes.Element> l1 = document.select(StringDecryptor.decrypt("", ""));
            for (org.jsoup.nodes.Element element : l1) {
                if (element == null) {
                    continue;
                }
                if (element.hasAttr(StringDecryptor.decrypt("", ""))){
                    String src2 = element.attr(StringDecryptor.decrypt("", ""));
                    if (!TextUtils.isEmpty(src2) && src2.contains(StringDecryptor.decrypt("", ""))) {
                        src2 = HtmlScraper.absoluteUrl(src2);
                        // Only the first element that passes both checks is followed, and its
                        // results are returned directly. If no element passes, the empty list is
                        // returned.
                        return this.fetchResults(context, src2);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse or fetch error is printed and reported, and the empty list is still
            // returned.
            AppLogger.getInstance().report(context, e);
        }
        return entity;
    }

    private ArrayList<MediaItem2> fetchResults(Context context, String url1) {
        ArrayList<MediaItem2> results = new ArrayList<>();
        HttpResponse response = null;
        try {
            response = HttpClient.getInstance()
                    .newCall(new HttpRequest.HttpRequestBuilder().url(url1)
                            .addHeader(
                                    StringDecryptor.decrypt("", ""),
                                    UrlRuleStore.getUserAgent(context)
                            ).addHeader(
                                    StringDecryptor.decrypt("", ""),
                                    baseUrl4
                            )
                            .build()
                    ).execute();
            // A non-successful reply yields an empty list.
            if (response.isSuccessful()) {
                String respText = response.body().string();
                String sourceUrl = "";
                Matcher matcher;
                matcher = Pattern.compile(StringDecryptor.decrypt("", "")).matcher(respText);
                // Only the first match is used; sourceUrl stays empty when nothing matches.
                if (matcher.find()) {
                    sourceUrl = HtmlScraper.absoluteUrl(matcher.group(1));
                }
                matcher = Pattern.compile(StringDecryptor.decrypt("", "")).matcher(respText);
                int height;
                // Each match adds one item: group 1 is the stream URL and group 2 the quality
                // label that sets its height.
                while (matcher.find()) {
                    String quality = matcher.group(2);
                    if (quality.contains(StringDecryptor.decrypt("", ""))) {
                        height = 2160;
                    } else if (quality.contains(StringDecryptor.decrypt("", ""))) {
                        // The text before the marker is parsed. If the marker sits at index 4, the
                        // label's first four characters go to parseHeight.
                        int kk = quality.indexOf(StringDecryptor.decrypt("", ""));
                        height = MediaItem2.parseHeight(quality.substring(0, kk));
                    } else {
                        // Labels with neither marker default to 240.
                        height = 240;
                    }

                    String streamUrl = HtmlScraper.absoluteUrl(matcher.group(1));
                    MediaItem2 item = NetUtils.createDownloadTask(streamUrl, baseUrl4, title, height, 0, sourceUrl);
                    // the item keeps the page it was found on
                    item.setPageUrl(url1);
                    results.add(item);
                }
            }
        } catch (Throwable e) {
            // Unlike search, errors here are only printed, and any items added before the failure
            // are still returned.
            e.printStackTrace();
        } finally {
            // The response is closed on both success and failure.
            if (response != null) response.close();
        }
        return results;
    }
}
