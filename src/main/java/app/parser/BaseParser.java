/*
 * Shared helpers that site parsers inherit to turn page HTML or a fetched response into lists of
 * MediaItem2 download entries. parseEntries walks matching tag elements of a parsed document. It
 * maps each element's attributes to a pixel height through qualityToHeight, resolves addresses
 * with cleanUrl or the page host, and builds items with NetUtils.createDownloadTask. fetchEntries
 * performs a GET through the shared HttpClient, pulls addresses out of the body with patterns, and
 * expands a playlist address into one item per variant through PlaylistParser. Both list-building
 * methods catch their own failures and return whatever they collected up to that point, so callers
 * get a possibly empty list rather than an exception.
 */
package app.parser;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import app.download2.HtmlScraper;
import app.download2.NetUtils;
import app.download2.PlaylistParser;
import app.model.MediaItem;
import app.model.MediaItem2;
import app.net.HttpClient;
import app.res.StringDecryptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Base parser class providing common utility methods for site-specific parsers.
 * Includes URL cleaning, HTML field extraction, source parsing,
 * timestamp conversion, and playlist fetching.
 */
public class BaseParser {
    public String errorMessage;

    /**
     * Convert a quality name string to its numeric height value.
     * @return The pixel height of the quality
     */
    private int qualityToHeight(String quality) {
        // Starting at 480 means a null or empty quality string returns 480 without reaching any
        // comparison.
        int height = 480;
        if (!TextUtils.isEmpty(quality)) {
            // Upper-casing and trimming makes the label comparisons below ignore letter case and
            // surrounding whitespace.
            String normalized = quality.toUpperCase().trim();
            // Known labels map to fixed heights of 720, 540, 480, 360 and 240, checked in that
            // order; the first equal label decides the result.
            if (normalized.equals(StringDecryptor.decrypt("", ""))) {
                height = 720;
            } else if (normalized.equals(StringDecryptor.decrypt("", ""))) {
                height = 540;
            } else if (normalized.equals(StringDecryptor.decrypt("", ""))) {
                height = 480;
            } else if (normalized.equals(StringDecryptor.decrypt("", ""))) {
                height = 360;
            } else if (normalized.equals(StringDecryptor.decrypt("", ""))) {
                height = 240;
            } else {
                // Any other label is handed to MediaItem2.parseHeight in its normalised form, so
                // numeric labels are still turned into a height.
                height = MediaItem2.parseHeight(normalized);
            }
        }
        return height;
    }

    /**
     * Clean and resolve a raw URL string.
     */
    public String cleanUrl(String rawUrl) {
        return HtmlScraper.absoluteUrl(rawUrl);
    }

    /**
     * Extract a field from the HTML document.
     */
    public String extractField(Context context, org.jsoup.nodes.Document doc, String selector) {
        return HtmlScraper.selectText(context, doc, selector);
    }

    /**
     * Parse source entries from HTML into media items.
     */
    public ArrayList<MediaItem2> parseEntries(String pageUrl, String html, String title, int durationMs, String thumbnail) {
        // The list is created before the try so that an exception part way through still returns
        // the entries added before it.
        ArrayList<MediaItem2> sources = new ArrayList<>();
        try {
            Element doc = Jsoup.parse(html);
            // An explicit thumbnail wins; the document is only searched for a cover when none was
            // passed in.
            String cover = thumbnail;
            if (TextUtils.isEmpty(cover)) {
                try {
                    // If the selector matches nothing, get(0) throws and the inner catch keeps
                    // cover at the passed-in empty value, so a missing cover never aborts source
                    // parsing.
                    cover = doc.select(StringDecryptor.decrypt("", "")).get(0).attr(StringDecryptor.decrypt("", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // priority counts elements that carry none of the four quality attributes, giving them
            // rising heights: the first gets 480, the second 960, the third 1440.
            int priority = 1;
            int qualityHeight = 480;
            for (Element source : doc.getElementsByTag(StringDecryptor.decrypt("", ""))) {
                if (source == null) {
                    continue;
                }
                // The address is read before the quality checks, so an element with no address but
                // also no quality attribute still advances priority.
                String url = source.attr(StringDecryptor.decrypt("", ""));
                // Four attributes are tried in order and the first one present supplies the
                // quality label; qualityHeight is reassigned on every element, so no value carries
                // over.
                if (source.hasAttr(StringDecryptor.decrypt("", ""))) {
                    qualityHeight = qualityToHeight(source.attr(StringDecryptor.decrypt("", "")));
                } else if (source.hasAttr(StringDecryptor.decrypt("", ""))) {
                    qualityHeight = qualityToHeight(source.attr(StringDecryptor.decrypt("", "")));
                } else if (source.hasAttr(StringDecryptor.decrypt("", ""))) {
                    qualityHeight = qualityToHeight(source.attr(StringDecryptor.decrypt("", "")));
                } else if (source.hasAttr(StringDecryptor.decrypt("", ""))) {
                    qualityHeight = qualityToHeight(source.attr(StringDecryptor.decrypt("", "")));
                } else {
                    // Post-increment uses the current priority and then raises it, e.g. priority 2
                    // yields 960 and leaves 3.
                    qualityHeight = 480 * priority++;
                }
                // Empty addresses and those containing a certain marker are skipped entirely.
                if (!TextUtils.isEmpty(url) && !url.contains(StringDecryptor.decrypt("", ""))) {
                    // Addresses with the first prefix are kept unchanged. Those with the second
                    // prefix go through cleanUrl, and those with the third get the host of pageUrl
                    // prepended. Anything else is kept as written.
                    if (!url.startsWith(StringDecryptor.decrypt("", ""))) {
                        if (url.startsWith(StringDecryptor.decrypt("", ""))) {
                            url = cleanUrl(url);
                        } else if (url.startsWith(StringDecryptor.decrypt("", ""))) {
                            url = NetUtils.extractHost(pageUrl) + url;
                        }
                    }
                    sources.add(NetUtils.createDownloadTask(url, pageUrl, title, qualityHeight, durationMs, cover));
                }
            }
        } catch (Exception e) {
            // A parse failure of the whole document ends the loop; the entries collected so far
            // are still returned.
            e.printStackTrace();
        }
        return sources;
    }

    public int parseDurationMs(Context context, String raw) {
        return HtmlScraper.parseDurationMs(context, raw);
    }

    /**
     * Parse a time string into milliseconds.
     */
    public int parseTimestamp(String timeStr) {
        // matches() requires the whole string to fit the pattern; anything else returns 0 instead
        // of throwing.
        Pattern pattern = Pattern.compile(StringDecryptor.decrypt("", ""));
        Matcher matcher = pattern.matcher(timeStr);
        if (!matcher.matches()) {
            return 0;
        }
        // A group that did not take part in the match is null and is replaced by a default string
        // before parsing.
        String hours = matcher.group(1) != null ? matcher.group(1) : StringDecryptor.decrypt("", "");
        String minutes = matcher.group(2) != null ? matcher.group(2) : StringDecryptor.decrypt("", "");
        String seconds = matcher.group(3) != null ? matcher.group(3) : StringDecryptor.decrypt("", "");
        int h = Integer.parseInt(hours == null ? StringDecryptor.decrypt("", "") : hours);
        int m = Integer.parseInt(minutes == null ? StringDecryptor.decrypt("", "") : minutes);
        // Seconds are parsed as a double and truncated, so groups 1, 02 and 03.5 give (3600 + 120
        // + 3) * 1000 = 3723000.
        int s = (int) Double.parseDouble(seconds == null ? StringDecryptor.decrypt("", "") : seconds);
        return (h * 3600 + m * 60 + s) * 1000;
    }

    /**
     * Make an HTTP GET request and parse video sources from the response.
     */
    protected ArrayList<MediaItem2> fetchEntries(Context context, String title, String pageUrl, String url) {
        // response is declared outside the try so the finally block can close it even when reading
        // the body throws.
        ArrayList<MediaItem2> sources = new ArrayList<>();
        Response response = null;
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            response = HttpClient.getInstance().newCall(request).execute();
            if (response.isSuccessful()) {
                // The whole body is read into one string, which the four pattern searches below
                // all reuse.
                String body = response.body().string();

                // The cover stays empty when the first pattern does not match.
                String cover = "";
                Matcher coverMatcher = Pattern.compile(StringDecryptor.decrypt("", "")).matcher(body);
                if (coverMatcher.find()) {
                    cover = coverMatcher.group(1);
                    if (!TextUtils.isEmpty(cover)) {
                        // The capture includes two wrapper characters on each side, which
                        // substring removes; a capture of length 10 keeps characters 2 to 7. A
                        // capture shorter than four characters throws and ends parsing with the
                        // items added so far.
                        cover = cover.substring(2, cover.length() - 2);
                    }
                }

                // Each pattern uses only its first match, so at most one direct item is added per
                // pattern.
                Matcher videoUrlMatcher = Pattern.compile(StringDecryptor.decrypt("", "")).matcher(body);
                if (videoUrlMatcher.find()) {
                    String videoUrl = videoUrlMatcher.group(1);
                    if (!TextUtils.isEmpty(videoUrl)) {
                        // Direct addresses get a fixed height of 360 and duration 0, and the
                        // requested url is recorded as their referer.
                        MediaItem2 item = NetUtils.createDownloadTask(videoUrl.substring(2, videoUrl.length() - 2), pageUrl, title, 360, 0, cover);
                        item.setReferer(url);
                        sources.add(item);
                    }
                }

                Matcher streamUrlMatcher = Pattern.compile(StringDecryptor.decrypt("", "")).matcher(body);
                if (streamUrlMatcher.find()) {
                    String streamUrl = streamUrlMatcher.group(1);
                    if (!TextUtils.isEmpty(streamUrl)) {
                        // This second address gets a fixed height of 250, so it ranks below the
                        // 360 entry.
                        MediaItem2 item = NetUtils.createDownloadTask(streamUrl.substring(2, streamUrl.length() - 2), pageUrl, title, 250, 0, cover);
                        item.setReferer(url);
                        sources.add(item);
                    }
                }

                // Parse the playlist into one item per variant
                Matcher playlistUrlMatcher = Pattern.compile(StringDecryptor.decrypt("", "")).matcher(body);
                if (playlistUrlMatcher.find()) {
                    String playlistUrl = playlistUrlMatcher.group(1);
                    if (!TextUtils.isEmpty(playlistUrl)) {
                        playlistUrl = playlistUrl.substring(2, playlistUrl.length() - 2);
                        // PlaylistParser receives a height of 720, the unwrapped playlist address
                        // and the list collected so far.
                        ArrayList<MediaItem> playlistItems = PlaylistParser.parsePlaylist(context, 720, playlistUrl, sources);
                        if (playlistItems != null) {
                            for (MediaItem item : playlistItems) {
                                // Only variants reporting more than zero segments become items;
                                // each keeps its own quality and audio address alongside the
                                // shared referer and cover.
                                if (item.getSegmentCount() > 0) {
                                    MediaItem2 mediaItem = NetUtils.createDownloadTask(item.getUrl(), pageUrl, title, item.getQuality(), 0, cover);
                                    mediaItem.setReferer(url);
                                    mediaItem.setAudioUrl(item.getAudioUrl());
                                    sources.add(mediaItem);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            // Throwable is caught, so even errors leave the method returning a partial list.
            throwable.printStackTrace();
        } finally {
            // Closing in finally releases the connection whether the request succeeded, failed or
            // the body could not be read.
            if (response != null) response.close();
        }
        return sources;
    }
}
