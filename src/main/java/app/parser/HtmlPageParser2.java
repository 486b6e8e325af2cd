/*
 * Turns a fetched HTML page into downloadable media entries. parseHtmlItems parses the body with
 * Jsoup and reads the title, category and duration through the inherited extractField. It then
 * walks the elements picked by a selector and keeps those whose type attribute equals an expected
 * value and whose URL attribute contains an expected substring. Each kept URL gets a height from
 * parseDuration and becomes a MediaItem2 through NetUtils.createDownloadTask. If no element
 * qualifies, three fallback lookups are tried in turn for a single URL.
 */
package app.parser;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import app.download2.HtmlScraper;
import app.download2.NetUtils;
import app.log.AppLogger;
import app.res.StringDecryptor;
import org.jsoup.Jsoup;
import model.MediaItem2;

public class HtmlPageParser2 extends BaseParser {

    // 从地址中提取画质高度，未匹配时默认 360
    private int parseDuration(String url) {
        // The result is a video height: MediaItem2.parseQualityHeight applied to capture group 1
        // of the first match. A pattern that fails to compile, or one without a group 1, throws;
        // the catch then falls through to the same 360 as a miss.
        try {
            String rx = StringDecryptor.decrypt("", "");
            Pattern p = Pattern.compile(rx, Pattern.DOTALL);
            Matcher m = p.matcher(url);
            if (m.find()) {
                return MediaItem2.parseQualityHeight(m.group(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 360;
    }

    public ArrayList<MediaItem2> parseHtmlItems(Context context, String category, String referer, String body) {
        ArrayList<MediaItem2> items = new ArrayList<MediaItem2>();

        try {
            Document doc = Jsoup.parse(body);

            String title = extractField(context, doc, StringDecryptor.decrypt("", ""));

            // A non-empty page value replaces the caller's category; otherwise the passed-in value
            // is used for every item.
            String temp = extractField(context, doc, StringDecryptor.decrypt("", ""));
            if (!TextUtils.isEmpty(temp)) {
                category = temp;
            }

            // The field is read as whole seconds and scaled to milliseconds, so "95" gives 95000.
            // A non-numeric value leaves duration at 0 without stopping the parse.
            String durationMs = extractField(context, doc, StringDecryptor.decrypt("", ""));
            int duration = 0;
            if (!TextUtils.isEmpty(durationMs)) {
                try {
                    duration = Integer.parseInt(durationMs) * 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Each candidate must pass three checks in turn: the attribute is present, its value
            // equals the expected type, and the URL attribute is non-empty and contains the
            // expected substring. Failing any check skips the element.
            Iterator<Element> scripts = doc.select(StringDecryptor.decrypt("", "")).iterator();
            while (scripts.hasNext()) {
                Element s = scripts.next();
                if (!s.hasAttr(StringDecryptor.decrypt("", ""))) {
                    continue;
                }
                String tp = s.attr(StringDecryptor.decrypt("", ""));
                if (TextUtils.isEmpty(tp)) continue;
                if (!tp.equals(StringDecryptor.decrypt("", ""))) continue;

                String url = s.attr(StringDecryptor.decrypt("", ""));
                if (TextUtils.isEmpty(url)) continue;
                if (!url.contains(StringDecryptor.decrypt("", ""))) continue;

                // The same URL string that passed the filter is matched again by parseDuration to
                // get its height.
                int quality = parseDuration(url);
                MediaItem2 item = NetUtils.createDownloadTask(url, referer, category, quality, duration, title);
                items.add(item);
            }

            // The fallback runs only when no element qualified. The lookups are tried in order and
            // the first non-empty one wins; it gets a fixed height of 480 because no height is
            // parsed on this path.
            if (items.isEmpty()) {
                String url = extractField(context, doc, StringDecryptor.decrypt("", ""));
                if (TextUtils.isEmpty(url)) {
                    url = extractField(context, doc, StringDecryptor.decrypt("", ""));
                }
                if (TextUtils.isEmpty(url)) {
                    url = HtmlScraper.selectAttrValue(context, doc, StringDecryptor.decrypt("", ""));
                }
                if (!TextUtils.isEmpty(url)) {
                    MediaItem2 item = NetUtils.createDownloadTask(url, referer, category, 480, duration, title);
                    items.add(item);
                }
            }

        } catch (Exception e) {
            // Any exception is logged through AppLogger, and items added before the failure are
            // still returned.
            e.printStackTrace();
            AppLogger.getInstance().logException(context, e);
        }

        return items;
    }

}
