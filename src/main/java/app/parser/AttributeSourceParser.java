/*
 * Turns a page's HTML into download items. Jsoup parses the page, two fields come from the
 * inherited extractField, and the first element matched by a selector supplies an attribute map.
 * One attribute gives a duration in seconds. Another holds a JSON object whose keys are quality
 * labels and whose values are URLs, and each non-empty pair becomes an item from
 * NetUtils.createDownloadTask. Any exception is printed and logged through AppLogger, and the
 * items gathered so far are returned.
 */
package app.parser;

import android.content.Context;
import android.text.TextUtils;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import app.download2.NetUtils;
import org.jsoup.Jsoup;
import app.log.AppLogger;
import app.media.MediaItem2;
import app.res.StringDecryptor;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class AttributeSourceParser extends BaseParser {

    public ArrayList<MediaItem2> parseSources(Context context, String pageUrl, String cookie, String html) {
        ArrayList<MediaItem2> sources = new ArrayList<MediaItem2>();
        try {
            Document document = Jsoup.parse(html);
            String title = extractField(context, document, StringDecryptor.decrypt("", ""));
            // An empty first field makes the page URL the referer.
            String referer = TextUtils.isEmpty(title) ? pageUrl : title;
            String headers = extractField(context, document, StringDecryptor.decrypt("", ""));
            AbstractList videoElements = document.n0(StringDecryptor.decrypt("", ""));
            int duration = 0;
            // get(0) throws when nothing matches, and the outer catch then yields an empty list.
            Map<String, String> attributes = ((Element) videoElements.get(0)).h0();
            if (attributes.containsKey(StringDecryptor.decrypt("", ""))) {
                try {
                    // Seconds become milliseconds, e.g. "90" gives 90000; a non-numeric value
                    // leaves 0.
                    duration = Integer.parseInt(attributes.get(StringDecryptor.decrypt("", ""))) * 1000;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            if (attributes.containsKey(StringDecryptor.decrypt("", ""))) {
                String rawSources = attributes.get(StringDecryptor.decrypt("", ""));
                // Malformed JSON aborts the loop through the outer catch.
                JSONObject sourceMap = new JSONObject(rawSources);
                Iterator<String> labels = sourceMap.keys();
                while (labels.hasNext()) {
                    String label = labels.next();
                    if (!TextUtils.isEmpty(label)) {
                        int quality = MediaItem2.parseQuality(label);
                        String sourceUrl = sourceMap.optString(label);
                        if (!TextUtils.isEmpty(sourceUrl)) {
                            sources.add(NetUtils.createDownloadTask(sourceUrl, cookie, referer, quality, duration, headers));
                        }
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            AppLogger.getInstance().logException(context, exception);
        }
        return sources;
    }
}
