/*
 * Builds media items from a JSON source array embedded in page HTML, taking the title from page
 * settings and the referer from a regex match. Entries whose URL lacks a marker substring become
 * direct download items. An entry that has the marker and a specific quality label is kept as a
 * playlist URL, which is expanded only when no direct item was found.
 */
package app.parser;

import android.content.Context;
import android.text.TextUtils;

import app.download2.NetUtils;
import app.download2.PlaylistParser;
import app.res.StringDecryptor;
import app.model.MediaItem;
import app.model.MediaItem2;
import org.jsoup.Jsoup;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsonScraper extends BaseParser {

    @Override
    public ArrayList<MediaItem2> scrape(Context ctx, String pageTitle, String input, String extra) {
        ArrayList<MediaItem2> results = new ArrayList<>();
        try {
            Document doc = Jsoup.parse(extra);
            // A non-empty setting overrides the caller's title for every item.
            String defaultTitle = extractField(ctx, doc, StringDecryptor.decrypt("", ""));
            if (!TextUtils.isEmpty(defaultTitle))
                pageTitle = defaultTitle;

            Pattern p = Pattern.compile(StringDecryptor.decrypt("", ""));
            Matcher m = p.matcher(extra);

            String referer = "";
            if (m.find()) {
                // cleanUrl is applied both to the referer and to each source URL before use.
                referer = cleanUrl(m.group(1));
            }

            Pattern source_pattern = Pattern.compile(StringDecryptor.decrypt("", ""));
            Matcher source_matcher = source_pattern.matcher(extra);
            if (source_matcher.find()) {
                // Any parsing exception ends the whole scrape; items added before it are still
                // returned.
                JSONArray array = new JSONArray(source_matcher.group(1));
                String pls = "";
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    String bUrl = cleanUrl(o.optString(StringDecryptor.decrypt("", "")));
                    if (TextUtils.isEmpty(bUrl))
                        continue;

                    String qStr = o.optString(StringDecryptor.decrypt("", ""));
                    if (!bUrl.contains(StringDecryptor.decrypt("", ""))) {
                        results.add(NetUtils.createDownloadTask(bUrl, input, pageTitle, MediaItem2.parseQuality(qStr), 0, referer));
                    } else if (StringDecryptor.decrypt("", "").equals(qStr)) {
                        pls = bUrl;
                    }
                }

                if (results.isEmpty() && !TextUtils.isEmpty(pls)) {
                    // Items from this parser, playlist entries included, always get a timeout of
                    // zero; playlist entries are kept only when their size is positive.
                    ArrayList<MediaItem> m3plist = PlaylistParser.parsePlaylist(ctx, 720, pls, results);
                    if (m3plist != null) {
                        for (MediaItem mItem : m3plist) {
                            if (mItem.getSize() > 0) {
                                MediaItem2 mediaItem = NetUtils.createDownloadTask(mItem.getUrl(), input, pageTitle, mItem.getQuality(), 0, referer);
                                mediaItem.setTitle(mItem.getTitle());
                                results.add(mediaItem);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

}
