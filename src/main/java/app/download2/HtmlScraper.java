/*
 * Turns a fetched HTML page into a list of download entries. buildVideoList parses the page with
 * Jsoup and reads a duration, a source type and a replacement page URL through selectText. It then
 * runs three regular expressions over the raw HTML. The first two each give at most one entry, at
 * fixed qualities 360 and 250. The third yields a playlist URL that goes to PlaylistParser, and
 * each of that playlist's variants with segments becomes a further entry. The list built so far is
 * passed to the parser so it can skip qualities already present.
 */
package app.download2;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import app.model.MediaItem;
import app.model.MediaItem2;
import app.res.StringDecryptor;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlScraper {
    /**
     * Delegates with an empty base, so the result depends only on url and on the prefix
     * joinBaseUrl picks for the empty-base case.
     */
    public static String absoluteUrl(String url) {
        return joinBaseUrl("", url);
    }

    /**
     * A null or empty url gives "", and a url that already starts with the checked prefix is
     * returned as is. Any other url gets a prefix chosen by whether base is empty or starts with
     * that prefix; base itself is never joined to the result.
     */
    public static String joinBaseUrl(String base, String url) {
        if (TextUtils.isEmpty(url)) return "";
        if (url.startsWith(StringDecryptor.decrypt("", ""))) return url;
        if (TextUtils.isEmpty(base)) return StringDecryptor.decrypt("", "") + url;
        if (base.startsWith(StringDecryptor.decrypt("", ""))) return StringDecryptor.decrypt("", "") + url;
        return StringDecryptor.decrypt("", "") + url;
    }

    /**
     * Despite its name, cssQuery is matched as an exact attribute value, not as a CSS selector.
     * Only the first element carrying that value is read, and a missing element, a missing
     * attribute or any exception all give "".
     */
    public static String selectText(Context context, Document doc, String cssQuery) {
        String result = "";
        try {
            Elements elements = doc.getElementsByAttributeValue(StringDecryptor.decrypt("", ""), cssQuery);
            if (elements.size() > 0) {
                Element element = elements.get(0);
                if (element.hasAttr(StringDecryptor.decrypt("", ""))) {
                    result = element.attr(StringDecryptor.decrypt("", ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the attribute named by the decrypted constant from the first matching element; the
     * lookup itself is in selectAttr.
     */
    public static String selectAttrValue(Context context, Document doc, String cssQuery) {
        return selectAttr(context, doc, cssQuery, StringDecryptor.decrypt("", ""));
    }

    public static String selectAttrValueAlt(Context context, Document doc, String cssQuery) {
        return selectAttr(context, doc, cssQuery, StringDecryptor.decrypt("", ""));
    }

    /**
     * Works like selectText, except that the caller names the attribute to read. The element is
     * still found by a fixed attribute whose value must equal cssQuery.
     */
    private static String selectAttr(Context context, Document doc, String cssQuery, String attrName) {
        String result = "";
        try {
            Elements elements = doc.getElementsByAttributeValue(StringDecryptor.decrypt("", ""), cssQuery);
            if (elements.size() > 0) {
                Element element = elements.get(0);
                if (element.hasAttr(attrName)) {
                    result = element.attr(attrName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Treats rawValue as whole seconds, so "90" gives 90000. Null or empty input returns 0 at
     * once, and text that is not an integer, such as "1.5", is logged and also gives 0.
     */
    public static int parseDurationMs(Context context, String rawValue) {
        int durationMs = 0;
        if (TextUtils.isEmpty(rawValue)) return 0;
        try {
            durationMs = Integer.parseInt(rawValue) * 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return durationMs;
    }

    public static ArrayList<MediaItem2> buildVideoList(Context context, String pageUrl, String title, String html) {
        ArrayList<MediaItem2> list = new ArrayList<>();
        String scrapedUrl = "";
        int durationMs = 0;
        String sourceType = "";

        try {
            Document doc = Jsoup.parse(html);
            // Each lookup that fails leaves its own default. If Jsoup parsing fails, all three
            // stay at 0 or "", and the regex passes below still run on the raw html.
            durationMs = parseDurationMs(context, selectText(context, doc, StringDecryptor.decrypt("", "")));
            sourceType = selectText(context, doc, StringDecryptor.decrypt("", ""));
            scrapedUrl = selectText(context, doc, StringDecryptor.decrypt("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When a URL was scraped, it replaces pageUrl for every entry built below.
        if (!TextUtils.isEmpty(scrapedUrl)) {
            pageUrl = scrapedUrl;
        }

        Pattern p1 = Pattern.compile(StringDecryptor.decrypt("", ""));
        Matcher m1 = p1.matcher(html);
        // Only the first match of each pattern is used.
        if (m1.find()) {
            String match = m1.group(1);
            if (!TextUtils.isEmpty(match)) {
                // Drops two characters from each end of the captured group, so a 10-character
                // capture keeps characters 2 through 7.
                match = match.substring(2, match.length() - 2);
                // Quality is fixed at 360 for this match, and durationMs is the page-wide value
                // already converted to milliseconds.
                list.add(NetUtils.createDownloadTask(match, title, pageUrl, 360, durationMs, sourceType));
            }
        }

        Pattern p2 = Pattern.compile(StringDecryptor.decrypt("", ""));
        Matcher m2 = p2.matcher(html);
        if (m2.find()) {
            String match = m2.group(1);
            if (!TextUtils.isEmpty(match)) {
                match = match.substring(2, match.length() - 2);
                // The second pattern's match is recorded at fixed quality 250.
                list.add(NetUtils.createDownloadTask(match, title, pageUrl, 250, durationMs, sourceType));
            }
        }

        Pattern p3 = Pattern.compile(StringDecryptor.decrypt("", ""));
        Matcher m3 = p3.matcher(html);
        if (m3.find()) {
            String match = m3.group(1);
            if (!TextUtils.isEmpty(match)) {
                String url = match.substring(2, match.length() - 2);
                // Passing list lets the parser skip any variant whose quality equals one added
                // above (360 or 250). The value 720 is the quality given to the playlist's own
                // entry.
                ArrayList<MediaItem> parsed = PlaylistParser.parsePlaylist(context, 720, url, list);
                if (parsed != null) {
                    for (MediaItem item : parsed) {
                        // Variants without segments are dropped, and each one kept carries its own
                        // quality and audio URL.
                        if (item.getSegmentCount() > 0) {
                            MediaItem2 download = NetUtils.createDownloadTask(item.getUrl(), title, pageUrl, item.getQuality(), durationMs, sourceType);
                            download.setAudioUrl(item.getAudioUrl());
                            list.add(download);
                        }
                    }
                }
            }
        }

        return list;
    }
}
