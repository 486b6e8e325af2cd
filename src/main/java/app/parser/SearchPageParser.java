/*
 * Follows a page's links to find media downloads, making HTTP calls where needed. parse stores the
 * referer and title in fields, then takes the first qualifying link. That link either leads to an
 * intermediate page (followRedirectLink) or is loaded as a player page (parsePage). parsePage
 * scans the body with several patterns and expands a playlist. When that finds nothing, it falls
 * back first to supported links fetched through fetchSearchResults, then to the inherited
 * parseEntries. Each request's response is closed in a finally block.
 */
package app.parser;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.download2.AppConfig;
import app.download2.NetUtils;
import app.download2.PlaylistParser;
import app.download2.UrlRuleStore;
import org.jsoup.Jsoup;
import http.HttpRequest;
import http.HttpResponse;
import model.MediaItem;
import model.MediaItem2;
import network.HttpClient;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import app.res.StringDecryptor;
import support.SupportChecker;

public class SearchPageParser extends BaseParser2 {

    /**
     * parse sets these before any fetch, and parsePage and fetchSearchResults read them, so one
     * instance holds the values of one page at a time.
     */
    private String referer,title;

    /**
     * Loads the URL with a header whose name comes from AppConfig and whose value comes from
     * UrlRuleStore, then hands a successful body to the parent's parse. Any other status or an
     * exception gives an empty list. Each result's referer is then set to this URL.
     */
    private ArrayList<MediaItem2> fetchSearchResults(Context context,String url) {
        ArrayList<MediaItem2> list = new ArrayList<>();
        HttpResponse response = null;
        try {
            String value = UrlRuleStore.getSettingValue(context);
            HttpRequest request = new HttpRequest.HttpRequestBuilder()
                    .url(url)
                    .header(AppConfig.getHeaderName(context), value)
                    .build();

            response = HttpClient.getInstance().newCall(request).execute();
            if (response.isSuccessful()) {
                String responseBody = response.body().string();
                list.addAll(super.parse(context,title,referer, responseBody));
            }
            for(int i=0;i<list.size();i++) {
                list.get(i).setReferer(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (response != null) response.close();
        }
        return list;
    }

    /**
     * Adds to the caller's list only the results of the first matching link; later links are
     * ignored. Any Throwable, not just exceptions, is logged and swallowed.
     */
    private void followRedirectLink(Context context,String url, ArrayList<MediaItem2> list) {
        HttpResponse response = null;
        try {
            HttpRequest request = new HttpRequest.HttpRequestBuilder()
                    .url(url)
                    .header(StringDecryptor.decrypt("", ""), AppConfig.getHeaderValue(context))
                    .build();

            response = HttpClient.getInstance().newCall(request).execute();
            if (response.isSuccessful()) {
                String responseBody = response.body().string();
                Document document = Jsoup.parse(responseBody);
                Iterator iterator2 = document.select(StringDecryptor.decrypt("", "")).iterator();

                while(iterator2.hasNext()) {
                    Node element = (Element)iterator2.next();
                    if (element != null && element.hasAttr(StringDecryptor.decrypt("", ""))) {
                        String href = element.attr(StringDecryptor.decrypt("", ""));
                        // Only links matching the configured page pattern count, and that page is
                        // loaded without a referer header.
                        if (href.matches(AppConfig.getPageUrlPattern(context))) {
                            list.addAll(parsePage(context,href, false));
                            break;
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            if (response != null) response.close();
        }
    }

    /**
     * withReferer decides whether the stored referer is sent as a header. A non-success status
     * gives an empty list; any Throwable returns what was collected so far.
     */
    private ArrayList<MediaItem2> parsePage(Context context,String url, boolean withReferer) {
        ArrayList<MediaItem2> mediaItems = new ArrayList<>();
        HttpResponse response = null;
        try {
            HttpRequest request;
            if (withReferer) {
                request = new HttpRequest.HttpRequestBuilder()
                        .url(url)
                        .header(StringDecryptor.decrypt("", ""), this.referer)
                        .build();
            } else {
                request = new HttpRequest.HttpRequestBuilder()
                        .url(url)
                        .build();
            }

            response = HttpClient.getInstance().newCall(request).execute();
            if (response.isSuccessful()) {
                String responseBody = response.body().string();
                String fileName = "";
                Matcher matcher = Pattern.compile(StringDecryptor.decrypt("", "")).matcher(responseBody);
                if (matcher.find()) {
                    fileName = matcher.group(1);
                    // Strips two characters from each end of the match, so a 10-character match
                    // keeps characters 2 to 7. A match shorter than four characters makes
                    // substring throw, which ends the method through the catch.
                    if (!TextUtils.isEmpty(fileName)) fileName = fileName.substring(2, fileName.length() - 2);
                }
                matcher = Pattern.compile(StringDecryptor.decrypt("", "")).matcher(responseBody);
                if (matcher.find()) {
                    String url2 = matcher.group(1);
                    if (!TextUtils.isEmpty(url2)) {
                        url2 = url2.substring(2, url2.length() - 2);
                        // Direct links get fixed heights (360 here, 250 for the second pattern)
                        // and no duration.
                        mediaItems.add(NetUtils.createDownloadTask(url2, this.referer, this.title, 360,0, fileName));
                    }
                }
                matcher = Pattern.compile(StringDecryptor.decrypt("", "")).matcher(responseBody);
                if (matcher.find()) {
                    String url2 = matcher.group(1);
                    if (!TextUtils.isEmpty(url2)) {
                        url2 = url2.substring(2, url2.length() - 2);
                        mediaItems.add(NetUtils.createDownloadTask(url2, this.referer, this.title, 250,0, fileName));
                    }
                }
                matcher = Pattern.compile(StringDecryptor.decrypt("", "")).matcher(responseBody);
                if (matcher.find()) {
                    String url3 = matcher.group(1);
                    if (!TextUtils.isEmpty(url3)) {
                        url3 = url3.substring(2, url3.length() - 2);
                        ArrayList<MediaItem> streams = PlaylistParser.parsePlaylist(context,720, url3, mediaItems);
                        if (streams != null) {
                            for (MediaItem stream : streams) {
                                // Only playlist streams with a positive size are kept, each
                                // carrying its bitrate and label.
                                if (stream.getSize() > 0) {
                                    MediaItem2 mediaItem = NetUtils.createDownloadTask(stream.getUrl(), this.referer, this.title, stream.getQuality(), 0, fileName);
                                    mediaItem.setBitrate((int) stream.getBitrate());
                                    mediaItem.setLabel(stream.getLabel());
                                    mediaItems.add(mediaItem);
                                }
                            }
                        }
                    }
                }
                // Each item found so far gets the page URL as its referer after creation.
                for(int i=0;i<mediaItems.size();i++) {
                    mediaItems.get(i).setReferer(url);
                }
                // First fallback: links marked by the given attribute key and value are fetched
                // whenever SupportChecker accepts them, and all their results are merged. Unlike
                // followRedirectLink, every such link is followed.
                if (mediaItems.isEmpty()) {
                    Document document = Jsoup.parse(responseBody);
                    String attributeKey = StringDecryptor.decrypt("", "");
                    String attributeValue = StringDecryptor.decrypt("", "");

                    Iterator iterator = document.getElementsByAttributeValue(attributeKey, attributeValue).iterator();
                    while (iterator.hasNext()) {
                        Node element = (Element) iterator.next();
                        if (element != null && element.hasAttr(StringDecryptor.decrypt("", ""))) {
                            String href = element.attr(StringDecryptor.decrypt("", ""));
                            if (!TextUtils.isEmpty(href) && SupportChecker.isSupported(context, href)) {
                                mediaItems.addAll(fetchSearchResults(context,href));
                            }
                        }
                    }
                }
                if (mediaItems.isEmpty()) {
                    // The last fallback replaces the empty list with whatever the inherited
                    // parseEntries finds in the raw body.
                    mediaItems = super.parseEntries(this.referer, responseBody, this.title, 0, "");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (response != null) response.close();
        }
        return mediaItems;
    }

    /**
     * The title comes from the page's own field when that is non-empty, otherwise from the
     * argument. Only the first link that falls into one of three cases is used, and links matching
     * none are skipped. Only the intermediate-page case fills arrayList; the other cases return
     * parsePage's list directly, and no qualifying link gives an empty list.
     */
    @Override
    public ArrayList<MediaItem2> parse(Context context,String title,String referer, String html) {
        ArrayList<MediaItem2> arrayList = new ArrayList<>();
        this.referer = referer;
        try {
            Document document = Jsoup.parse(html);
            String extractedTitle = extractField(context,document, StringDecryptor.decrypt("", ""));
            if (!TextUtils.isEmpty(extractedTitle)) {
                this.title = extractedTitle;
            } else {
                this.title = title;
            }

            Iterator iterator = document.select(StringDecryptor.decrypt("", "")).iterator();
            while (iterator.hasNext()) {
                Node element = (Element) iterator.next();
                if (element != null && element.hasAttr(StringDecryptor.decrypt("", ""))) {
                    String href = element.attr(StringDecryptor.decrypt("", ""));
                    // Cases are checked in order. A link containing both substrings goes to an
                    // intermediate page. One starting with the first prefix loads with the referer
                    // header. One matching the page pattern or starting with the other prefix
                    // loads without that header.
                    if (href.contains(StringDecryptor.decrypt("", "")) && href.contains(StringDecryptor.decrypt("", ""))) {
                        followRedirectLink(context,href, arrayList);
                        break;
                    } else if (href.startsWith(StringDecryptor.decrypt("", ""))) {
                        return parsePage(context,href, true);
                    } else {
                        if (href.matches(AppConfig.getPageUrlPattern(context)) || href.startsWith(StringDecryptor.decrypt("", ""))) {
                            return parsePage(context,href, false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }
}
