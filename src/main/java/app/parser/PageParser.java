/*
 * Extracts media items from a page by trying several sources in order. The title comes from a
 * pattern, then the parsed document, then pageUrl, and the cover from extractField and then a
 * pattern. The duration is read from a capture with two numeric parts. Tag elements with an
 * address attribute produce items first. Only when none are found is an inline JSON configuration
 * parsed, with five keys tried through addEntry. Failures are printed and logged through
 * AppLogger, and the partial list is returned.
 */
package app.parser;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import app.download2.NetUtils;
import org.jsoup.Jsoup;
import app.log.AppLogger;
import app.model.MediaItem2;
import app.res.StringDecryptor;

public class PageParser extends BaseParser {
    /**
     * Adds an item only when key exists and holds a non-empty address. The height is parsed from
     * the value under key plus a fixed suffix, which is an empty string when absent.
     */
    private void addEntry(JSONObject player, String key, ArrayList<MediaItem2> out, String pageUrl, String title, int duration, String cover) {
        if (player.has(key)) {
            String url = player.optString(key);
            if (!TextUtils.isEmpty(url)) {
                out.add(NetUtils.createDownloadTask(url, pageUrl, title,
                        MediaItem2.parseHeight(player.optString(key + StringDecryptor.decrypt("", ""))), duration, cover));
            }
        }
    }

    public ArrayList<MediaItem2> parseList(Context context, String pageUrl, String cookies, String html) {
        ArrayList<MediaItem2> result = new ArrayList<>();
        try {
            Document doc = Jsoup.parse(html);


            // Extract title, falling back to the document title and then to pageUrl
            Matcher titleMatcher = Pattern.compile(StringDecryptor.decrypt("", "")).matcher(html);
            String title = titleMatcher.find() ? titleMatcher.group(1) : "";
            if (TextUtils.isEmpty(title)) title = doc.L0();
            // pageUrl is the last resort, so the title is never empty as long as pageUrl is not.
            if (TextUtils.isEmpty(title)) title = pageUrl;

            // Extract cover from the document, falling back to a pattern match
            String cover = extractField(context, doc, StringDecryptor.decrypt("", ""));
            if (TextUtils.isEmpty(cover)) {
                Matcher coverMatcher = Pattern.compile(StringDecryptor.decrypt("", "")).matcher(html);
                if (coverMatcher.find()) cover = coverMatcher.group(1);
            }

            // Extract video duration
            int duration = 0;
            Matcher durationMatcher = Pattern.compile(StringDecryptor.decrypt("", "")).matcher(html);
            if (durationMatcher.find()) {
                try {
                    // Three substrings are removed and the rest is split; the first part is
                    // multiplied by 60, so parts 3 and 25 give (180 + 25) * 1000 = 205000.
                    String[] parts = durationMatcher.group(1).replace(StringDecryptor.decrypt("", ""), "")
                            .replace(StringDecryptor.decrypt("", ""), "").replace(StringDecryptor.decrypt("", ""), "").split(StringDecryptor.decrypt("", ""));
                    duration = (Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1])) * 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Extract video sources from the selected elements
            for (Element source : doc.getElementsByTag(StringDecryptor.decrypt("", ""))) {
                if (source == null) continue;
                String videoUrl = source.attr(StringDecryptor.decrypt("", ""));
                String label = source.attr(StringDecryptor.decrypt("", ""));
                // Elements without a label default to 480.
                int height = TextUtils.isEmpty(label) ? 480 : MediaItem2.parseHeight(label);
                if (!TextUtils.isEmpty(videoUrl))
                    result.add(NetUtils.createDownloadTask(videoUrl, pageUrl, title, height, duration, cover));
            }

            // Fallback: extract video sources from inline JSON configuration
            if (result.isEmpty()) {
                // This branch runs only when no tag element supplied an address, so the two routes
                // never mix.
                Matcher configMatcher = Pattern.compile(StringDecryptor.decrypt("", ""), Pattern.DOTALL).matcher(html);
                if (configMatcher.find()) {
                    String configJson = configMatcher.group(1) + StringDecryptor.decrypt("", "");
                    // Malformed configuration text throws a JSONException, which leaves result
                    // empty.
                    JSONObject config = new JSONObject(configJson);
                    // Keys are tried in a fixed order and items appear in that order; absent or
                    // empty keys add nothing.
                    addEntry(config, StringDecryptor.decrypt("", ""), result, pageUrl, title, duration, cover);
                    addEntry(config, StringDecryptor.decrypt("", ""), result, pageUrl, title, duration, cover);
                    addEntry(config, StringDecryptor.decrypt("", ""), result, pageUrl, title, duration, cover);
                    addEntry(config, StringDecryptor.decrypt("", ""), result, pageUrl, title, duration, cover);
                    addEntry(config, StringDecryptor.decrypt("", ""), result, pageUrl, title, duration, cover);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Besides printing, the exception is reported through AppLogger with the context.
            AppLogger.getInstance().logException(context, e);
        }
        return result;
    }
}
