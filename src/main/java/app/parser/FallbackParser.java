/*
 * Extracts downloadable media from a page's HTML with regex patterns when no structured source is
 * available. parseSources reads a title through extractField, falling back to pageUrl, and then
 * finds a cover path and a direct video address in the HTML. Only when that yields nothing does it
 * follow a second address found in the page through fetchAndAdd. fetchAndAdd downloads that
 * address and appends items to the list it is handed, using three pattern searches on the body.
 * The cookies argument is what supplies the host for the cover and the page address stored on each
 * item.
 */
package app.parser;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;

import app.download2.NetUtils;
import app.download2.PlaylistParser;
import org.jsoup.Jsoup;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.model.MediaItem;
import app.model.MediaItem2;
import app.net.HttpClient;
import app.res.StringDecryptor;

/**
 * Fallback parser using regex-based extraction from the page HTML.
 */
public class FallbackParser extends BaseParser {
    /**
     * Fallback parsing method that extracts what it can using regex patterns.
     * @param pageUrl Fallback title
     * @param html The page HTML
     * @return ArrayList of resolved media items
     */
    public ArrayList<MediaItem2> parseSources(Context context, String pageUrl, String cookies, String html) {
        // Created before the try so a failure after the first item still returns what was found.
        ArrayList<MediaItem2> sources = new ArrayList<>();
        try {
            Document doc = Jsoup.parse(html);
            String title = extractField(context, doc, StringDecryptor.decrypt("", ""));
            if (TextUtils.isEmpty(title)) {
                title = pageUrl;
            }
            String cover = "";
            Matcher coverMatcher = Pattern.compile(StringDecryptor.decrypt("", "")).matcher(html);
            if (coverMatcher.find()) {
                // The captured path is joined to the host taken from cookies, so the pattern is
                // expected to capture a host-relative path.
                cover = NetUtils.extractHost(cookies) + coverMatcher.group(1);
            }
            Matcher videoMatcher = Pattern.compile(StringDecryptor.decrypt("", "")).matcher(html);
            if (videoMatcher.find()) {
                String videoUrl = videoMatcher.group(1);
                if (!TextUtils.isEmpty(videoUrl)) {
                    // Direct matches get a fixed height of 480 and duration 0.
                    sources.add(NetUtils.createDownloadTask(videoUrl, cookies, title, 480, 0, cover));
                }
            }
            // The extra request is made only when the direct search found nothing, so a page with
            // a direct address costs no network call.
            if (sources.isEmpty()) {
                Matcher checkMatcher = Pattern.compile(StringDecryptor.decrypt("", "")).matcher(html);
                if (checkMatcher.find()) {
                    String url = checkMatcher.group(1);
                    if (!TextUtils.isEmpty(url)) {
                        // fetchAndAdd adds to sources in place rather than returning a list.
                        fetchAndAdd(context, cookies, url, title, cover, sources);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sources;
    }

    /**
     * Appends items for one remote document to sources; any failure, including a network error, is
     * only printed, so the caller sees just the items added before it.
     */
    private void fetchAndAdd(Context context, String pageUrl, String url, String title, String cover, ArrayList<MediaItem2> sources) {
        try {
            HttpRequest request = new HttpRequest.Builder()
                    .url(url)
                    .build();
            HttpResponse response = HttpClient.getInstance().newCall(request).execute();
            if (response.isSuccessful()) {
                String body = response.body().string();

                Matcher videoUrlMatcher = Pattern.compile(StringDecryptor.decrypt("", "")).matcher(body);
                if (videoUrlMatcher.find()) {
                    String videoUrl = videoUrlMatcher.group(1);
                    if (!TextUtils.isEmpty(videoUrl)) {
                        // Two wrapper characters are removed from each end of the capture, and the
                        // item gets height 360.
                        sources.add(NetUtils.createDownloadTask(videoUrl.substring(2, videoUrl.length() - 2), pageUrl,
                                title, 360, 0, cover));
                    }
                }

                Matcher streamUrlMatcher = Pattern.compile(StringDecryptor.decrypt("", "")).matcher(body);
                if (streamUrlMatcher.find()) {
                    String streamUrl = streamUrlMatcher.group(1);
                    if (!TextUtils.isEmpty(streamUrl)) {
                        // The second address is stored at height 250.
                        sources.add(NetUtils.createDownloadTask(streamUrl.substring(2, streamUrl.length() - 2), pageUrl,
                                title, 250, 0, cover));
                    }
                }
                Matcher playlistUrlMatcher = Pattern.compile(StringDecryptor.decrypt("", "")).matcher(body);
                if (playlistUrlMatcher.find()) {
                    String playlistUrl = playlistUrlMatcher.group(1);
                    if (!TextUtils.isEmpty(playlistUrl)) {
                        // The unwrapped playlist address is expanded by PlaylistParser with a
                        // height of 720 and the list built so far.
                        ArrayList<MediaItem> playlistItems = PlaylistParser.parsePlaylist(context, 720, playlistUrl.substring(2, playlistUrl.length() - 2), sources);
                        if (playlistItems != null) {
                            for (MediaItem item : playlistItems) {
                                // Variants reporting a size of zero or less are dropped; the rest
                                // take their own height and audio address.
                                if (item.getSize() > 0) {
                                    MediaItem2 mediaItem = NetUtils.createDownloadTask(item.getUrl(), pageUrl, title, item.getHeight(), 0, cover);
                                    mediaItem.setAudioUrl(item.getAudioUrl());
                                    sources.add(mediaItem);
                                }
                            }
                        }
                    }
                }
            }
            // Reached only after all three searches ran on the body.
            response.close();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
