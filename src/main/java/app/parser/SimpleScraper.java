/*
 * Produces at most one media item from page HTML: the first URL matched by a regex, with the
 * document title (or the caller's title when that is empty), a referer from page settings and a
 * timeout read from the HTML. Any exception is both printed and logged through AppLogger, and the
 * list is then returned empty.
 */
package app.parser;

import android.content.Context;
import android.text.TextUtils;

import app.download2.NetUtils;
import app.log.AppLogger;
import app.res.StringDecryptor;
import app.model.MediaItem2;
import org.jsoup.Jsoup;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;

public class SimpleScraper extends BaseParser {

        @Override
        public ArrayList<MediaItem2> scrape(Context ctx, String pageTitle, String input, String extra) {
            ArrayList<MediaItem2> results = new ArrayList<>();
            try {
                Document doc = Jsoup.parse(extra);
                String defaultTitle = doc.title();
                if (TextUtils.isEmpty(defaultTitle)) defaultTitle = pageTitle;
                String referer = extractField(ctx, doc, StringDecryptor.decrypt("", ""));
                int timeout = 0;

                Pattern timeoutPattern = Pattern.compile(StringDecryptor.decrypt("", ""));
                Matcher timeoutMatcher = timeoutPattern.matcher(extra);
                if (timeoutMatcher.find()) {
                    String tStr = timeoutMatcher.group(1);
                    if (!TextUtils.isEmpty(tStr)) {
                        try {
                            // The captured value is in seconds, so "45" gives 45000 ms; a
                            // non-numeric value leaves zero.
                            timeout = Integer.parseInt(tStr) * 1000;
                        } catch (Exception e) {
                            timeout = 0;
                            e.printStackTrace();
                        }
                    }
                }
                Pattern p = Pattern.compile(StringDecryptor.decrypt("", ""));
                Matcher m = p.matcher(extra);
                if (m.find()) {
                    String url = m.group(1);
                    if (!TextUtils.isEmpty(url)) {
                        // Quality is always 480 for this item, since nothing in the page is read
                        // for it.
                        MediaItem2 mediaItem = NetUtils.createDownloadTask(url, input, defaultTitle, 480, timeout, referer);
                        results.add(mediaItem);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.getInstance().logException(ctx, e);
            }
            return results;

        }

}
