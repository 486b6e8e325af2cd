/*
 * Collects downloadable media items for a page in stages: first from an inline JSON source list in
 * the supplied HTML, then from a remotely fetched JSON feed, and finally from a playlist. scrape
 * fills the instance fields for timeout, referer and alternate title from page settings, and
 * parseJsonFeed reads those same fields when it builds items, so it must run after scrape has set
 * them. parseJsonFeed also records a playlist URL in a field that scrape reads afterwards. Each
 * later stage runs only while the result list is still empty, and failures are reported through
 * errorMessage rather than thrown.
 */
package app.parser;

import android.content.Context;
import android.text.TextUtils;

import app.download2.NetUtils;
import app.download2.PlaylistParser;
import app.res.StringDecryptor;
import app.model.MediaItem;
import app.model.MediaItem2;
import app.net.HttpClient;
import org.jsoup.Jsoup;
import app.http.HttpRequest;
import app.http.HttpResponse;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiScraper extends BaseParser {

        /**
         * Page URL given to scrape; parseJsonFeed passes it as the source page of each item it
         * creates.
         */
        private String pageUrl = "";
        private String referer = "";
        /**
         * Alternate title; after scrape's merge step it equals the title scrape uses, so items
         * from the feed and from the inline list carry the same title.
         */
        private String altUrl = "";
        /**
         * Timeout in milliseconds taken from the page settings by parseDurationMs.
         */
        private int timeoutMs = 0;
        /**
         * Set only by parseJsonFeed and read by scrape's playlist stage; scrape never clears it,
         * so it keeps any value from an earlier call on the same instance.
         */
        private String playlistUrl = "";

        /**
         * Downloads a JSON array from url and appends one item per entry of the direct-file type,
         * or remembers the playlist URL for entries of another type that also carry an array
         * field. Entries without a file value are skipped. On a non-success status or any
         * exception the error text goes to errorMessage, and results keeps whatever was added
         * before the failure.
         */
        private void parseJsonFeed(String url, ArrayList<MediaItem2> results) {
                HttpResponse resp = null;
                try {
                        HttpRequest req = new HttpRequest.HttpRequestBuilder()
                                .url(url)
                                .build();
                        resp = HttpClient.getInstance().newCall(req).execute();

                          if (resp.isSuccessful()) {
                              String jsonStr = resp.body().string();
                              JSONArray array = new JSONArray(jsonStr);

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                String file = obj.optString(StringDecryptor.decrypt("", ""));
                                if (TextUtils.isEmpty(file)) continue;

                                String type = obj.optString(StringDecryptor.decrypt("", ""));
                                if (TextUtils.equals(type, StringDecryptor.decrypt("", ""))) {
                                    String label = obj.optString(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
                                    int q = MediaItem2.parseQuality(label);
                                    MediaItem2 item = NetUtils.createDownloadTask(file, pageUrl, altUrl, q, timeoutMs, referer);
                                    // Size is applied only when positive, so a missing or zero
                                    // size leaves the item's own default.
                                    long sz = obj.optLong(StringDecryptor.decrypt("", ""), 0);
                                    if (sz > 0) item.setSize(sz);
                                    results.add(item);
                                } else if (TextUtils.equals(type, StringDecryptor.decrypt("", ""))
                                        && obj.opt(StringDecryptor.decrypt("", "")) instanceof JSONArray) {
                                    // A later playlist entry overwrites an earlier one, so only
                                    // the last is used by scrape.
                                    playlistUrl = file;
                                }
                            }
                          } else {
                              errorMessage = StringDecryptor.decrypt("", "") + resp.message();
                          }
                } catch (Throwable e) {
                        e.printStackTrace();
                        errorMessage = e.toString();
                } finally {
                        // Closing in finally releases the response on success, error status and
                        // exceptions alike.
                        if (resp != null) resp.close();
                }
        }

        @Override
        public ArrayList<MediaItem2> scrape(Context ctx, String pageTitle, String input, String extra) {
                ArrayList<MediaItem2> results = new ArrayList<>();
                // Stored before anything else so that parseJsonFeed, called later, can use it.
                pageUrl = input;

                // A failure while reading settings is only printed; the fields then keep their
                // previous values and parsing continues.
                try {
                        Document doc = Jsoup.parse(extra);
                        timeoutMs = parseDurationMs(ctx, extractField(ctx, doc, StringDecryptor.decrypt("", "")));
                        referer = extractField(ctx, doc, StringDecryptor.decrypt("", ""));
                        altUrl = extractField(ctx, doc, StringDecryptor.decrypt("", ""));

                } catch (Exception e) {
                        e.printStackTrace();
                }
              // Makes pageTitle and altUrl equal: a non-empty altUrl replaces the title, otherwise
              // altUrl takes the title. For example altUrl "" and title "Clip" both end as "Clip".
              if (!TextUtils.isEmpty(altUrl)) pageTitle = altUrl; else altUrl = pageTitle;


                String mUrl = "";
                // DOTALL lets the captured JSON array span several lines of the HTML.
                Pattern p = Pattern.compile(StringDecryptor.decrypt("", ""), Pattern.DOTALL);
                Matcher m = p.matcher(extra);
                if (m.find()) {
                  String files = m.group(1);

                    try {
                        JSONArray array = new JSONArray(files);
                        for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                // Entries whose key holds either of two excluded values are
                                // dropped before their file is looked at.
                                if (obj.optString(StringDecryptor.decrypt("", ""), "").equals(StringDecryptor.decrypt("", ""))
                                        || obj.optString(StringDecryptor.decrypt("", ""), "").equals(StringDecryptor.decrypt("", "")))
                                    continue;

                                String file = obj.optString(StringDecryptor.decrypt("", ""));
                                if (TextUtils.isEmpty(file)) continue;
                                // Flagged entries are not downloads but point to a JSON feed;
                                // values with the prefix are used as they are, others are prefixed
                                // with the host of input. If several entries are flagged, the last
                                // one wins.
                                if (obj.optBoolean(StringDecryptor.decrypt("", ""))) {
                                        if (file.startsWith(StringDecryptor.decrypt("", "")))
                                            mUrl = file;
                                        else
                                            mUrl = NetUtils.extractHost(input) + file;
                                } else {
                                        String label = obj.optString(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
                                        int q = MediaItem2.parseQuality(label);
                                        MediaItem2 item = NetUtils.createDownloadTask(file, input, pageTitle, q, timeoutMs, referer);
                                        results.add(item);
                                }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                // Second way to find a feed: its URL is built from a value captured out of the
                // page URL itself, placed between fixed text after the host.
                if (results.isEmpty() && TextUtils.isEmpty(mUrl)) {
                   try {
                        p = Pattern.compile(StringDecryptor.decrypt("", ""));
                        m = p.matcher(input);
                        if (m.find()) {
                                mUrl = m.group(1);
                                mUrl = NetUtils.extractHost(input) + StringDecryptor.decrypt("", "") + mUrl + StringDecryptor.decrypt("", "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Neither direct items nor a feed URL were found, so the stages below have nothing
                // to work with.
                if (results.isEmpty() && TextUtils.isEmpty(mUrl)) {
                        errorMessage = StringDecryptor.decrypt("", "");
                }

                // The feed is fetched only when the inline list gave no items; the fetch may also
                // set playlistUrl.
                if (results.isEmpty() && !TextUtils.isEmpty(mUrl)) {
                    parseJsonFeed(mUrl, results);
                }

                if (results.isEmpty() && !TextUtils.isEmpty(playlistUrl)) {
                    // The playlist result is filtered: entries with a non-positive size are
                    // dropped, and the rest are rebuilt with this page's URL, title, timeout and
                    // referer while keeping each entry's own title and quality.
                    ArrayList<MediaItem> m3plist = PlaylistParser.parsePlaylist(ctx, 720, playlistUrl, results);
                    if (m3plist != null) {
                        for (MediaItem mitem : m3plist) {
                            if (mitem.getSize() > 0) {
                                MediaItem2 mediaItem = NetUtils.createDownloadTask(mitem.getUrl(), input, pageTitle, mitem.getQuality(), timeoutMs, referer);
                                mediaItem.setTitle(mitem.getTitle());
                                results.add(mediaItem);
                            }
                        }
                    }

                }

                return results;
        }

}
