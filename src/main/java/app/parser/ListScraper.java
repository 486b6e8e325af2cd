/*
 * Extracts media items from page HTML in two ways: from a text block of quality-to-URL pairs, and,
 * if that yields nothing, from the attributes of matching HTML elements. Title, referer and
 * timeout come from page settings first. The fallback path may replace the title and timeout with
 * values found in the HTML before it builds its items. Both paths share the same title, timeout
 * and referer variables, so fallback items use whatever the first path left.
 */
package app.parser;

import android.content.Context;
import android.text.TextUtils;

import app.download2.NetUtils;
import app.res.StringDecryptor;
import app.model.MediaItem2;
import org.jsoup.Jsoup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ListScraper extends BaseParser {

        @Override
        public ArrayList<MediaItem2> scrape(Context ctx, String pageTitle, String input, String extra) {
                ArrayList<MediaItem2> results = new ArrayList<>();

                Document doc = Jsoup.parse(extra);
                 String defaultTitle = extractField(ctx, doc, StringDecryptor.decrypt("", ""));
                 if (!TextUtils.isEmpty(defaultTitle))
                     pageTitle = defaultTitle;

                String referer = extractField(ctx, doc, StringDecryptor.decrypt("", ""));
                int timeout;
                try {
                         // The setting is in seconds, so "30" gives 30000 ms; an empty or
                         // non-numeric value leaves zero.
                         timeout = Integer.parseInt(extractField(ctx, doc, StringDecryptor.decrypt("", ""))) * 1000;
                } catch (Exception e) {
                        timeout = 0;
                        e.printStackTrace();
                }

                Pattern p = Pattern.compile(StringDecryptor.decrypt("", ""), Pattern.DOTALL);
                Matcher m = p.matcher(extra);
                if (m.find()) {
                    String sourcesGroup = m.group(1);
                        // Text matched by the cleanup pattern is removed before the block is split
                        // into entries.
                        sourcesGroup = sourcesGroup.replaceAll(StringDecryptor.decrypt("", ""), "");
                        String[] entries = sourcesGroup.split(StringDecryptor.decrypt("", ""));
                        for (int i = 0; i < entries.length; i++) {
                        String gm = entries[i];
                        // Each entry holds quality text, a colon, then the URL; entries without a
                        // colon are skipped.
                        int dot_i = gm.indexOf(':');
                        if (dot_i < 0) continue;
                        String quality = gm.substring(0, dot_i);
                        int q = MediaItem2.parseQuality(quality);
                        // The URL starts two characters after the colon and drops the entry's last
                        // character. For "720: xyz!" the URL is "xyz" and the quality text is
                        // "720".
                        String dm = gm.substring(dot_i + 2, gm.length() - 1);
                        if (!TextUtils.isEmpty(dm)) {
                                // Only URLs with the required prefix become items.
                                if (dm.startsWith(StringDecryptor.decrypt("", ""))) {
                                    MediaItem2 item = NetUtils.createDownloadTask(dm, input, pageTitle, q, timeout, referer);
                                    results.add(item);
                                }
                            }
                        }
                }

                // The fallback runs only when the pair block gave nothing.
                if (results.isEmpty()) {

                         p = Pattern.compile(StringDecryptor.decrypt("", ""));
                         m = p.matcher(extra);
                        if (m.find()) {
                            // A regex-captured title takes precedence over the settings title, and
                            // the document title is the last resort.
                            defaultTitle = m.group(1);
                        }
                        if (TextUtils.isEmpty(defaultTitle)) {
                            defaultTitle = doc.title();
                        }

                        if (!TextUtils.isEmpty(defaultTitle))
                            pageTitle = defaultTitle;

                         p = Pattern.compile(StringDecryptor.decrypt("", ""));
                         m = p.matcher(extra);
                       if (m.find()) {
                            String d = m.group(1);
                            d = d.replace(StringDecryptor.decrypt("", ""), "");
                            try {
                                String[] st = d.split(StringDecryptor.decrypt("", ""));
                                // The captured text is read as minutes and seconds, so parts "3"
                                // and "25" give (3*60+25)*1000 = 205000 ms. If parsing fails, the
                                // earlier timeout is kept.
                                timeout = (Integer.parseInt(st[0]) * 60 + Integer.parseInt(st[1])) * 1000;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    Iterator<Element> sElmt = doc.getElementsByTag(StringDecryptor.decrypt("", "")).iterator();
                    while (sElmt.hasNext()) {
                        Element src = sElmt.next();
                        if (src == null) continue;

                        String mUrl = src.attr(StringDecryptor.decrypt("", ""));
                        String label = src.attr(StringDecryptor.decrypt("", ""));
                          // Elements whose label equals one specific value get quality 360; all
                          // others, including those without a label, get 720.
                          int q = !TextUtils.isEmpty(label) && label.equals(StringDecryptor.decrypt("", "")) ? 360 : 720;
                          if (!TextUtils.isEmpty(mUrl)) {
                            MediaItem2 item = NetUtils.createDownloadTask(mUrl, input, pageTitle, q, timeout, referer);
                            results.add(item);
                        }
                    }
                }
                return results;
        }

}
