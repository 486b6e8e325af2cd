/*
 * Finds the first matching iframe in the given markup and requests its URL without following
 * redirects. It turns a playlist address taken from the redirect's header into download tasks.
 * parseVideos reads a label through extractField and selects candidate elements; fetchAndAddVideos
 * makes the request and appends playlist variants to the shared result list.
 */
package app.parser;

import android.content.Context;

import app.download2.NetUtils;
import app.download2.PlaylistParser;
import org.jsoup.Jsoup;
import app.http.RequestInterceptor;
import app.model.MediaItem;
import app.model.MediaItem2;
import app.res.StringDecryptor;

import java.util.ArrayList;
import java.util.Iterator;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class IframeVideoExtractor extends BaseParser {


    /**
     * Builds a new client for each call with 30-second timeouts and RequestInterceptor. Redirects
     * are turned off so the 3xx response itself can be read, and non-redirect responses add
     * nothing. The response is closed in finally, and errors are printed with vids returned as it
     * stands.
     */
    private ArrayList<MediaItem2> fetchAndAddVideos(Context context, String baseUrl, String iframeUrl, String referer, String label, ArrayList<MediaItem2> vids) {
        Response response = null;
        try {
            Request request = new Request.Builder().url(iframeUrl).build();
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
                    .readTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
                    .writeTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
                    .addInterceptor(new RequestInterceptor())
                    .retryOnConnectionFailure(true)
                    .followRedirects(false)
                    .build();
            response = client.newCall(request).execute();
            // 不跟随重定向，从响应头中取出播放列表地址
            if (response.isRedirect()) {
                String headerValue = response.header(StringDecryptor.decrypt("", ""));
                // The header value must contain two marker substrings.
                if (headerValue != null && headerValue.contains(StringDecryptor.decrypt("", ""))
                        && headerValue.contains(StringDecryptor.decrypt("", ""))) {
                    // The playlist URL starts one character past the first occurrence of the
                    // marker.
                    String playlistUrl = headerValue.substring(headerValue.indexOf(StringDecryptor.decrypt("", "")) + 1);
                    ArrayList<MediaItem> variants = PlaylistParser.parsePlaylist(context, 720, playlistUrl, vids);
                    if (variants != null) {
                        Iterator<MediaItem> iterator = variants.iterator();
                        while (iterator.hasNext()) {
                            MediaItem variant = iterator.next();

                            if (variant.getSize() > 0) {
                                // Passes 0 where EmbedVideoExtractor passes a quality height, and
                                // only variants with a positive size are kept.
                                MediaItem2 item = NetUtils.createDownloadTask(variant.getUrl(), baseUrl, referer, variant.getHeight(), 0, label);
                                item.setThumbnail(variant.getThumbnail());
                                vids.add(item);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (response != null) response.close();
        }
        return vids;
    }



    /**
     * Fetches only the first element that has the attribute and whose value contains the marker,
     * then returns. With no such element, or on an exception, the result is empty or partial.
     */
    public ArrayList<MediaItem2> parseVideos(Context context, String referer, String baseUrl, String iframeHtml) {
        ArrayList<MediaItem2> result = new ArrayList<>();


        try {
            Document doc = Jsoup.parse(iframeHtml);
            String label = extractField(context, doc, StringDecryptor.decrypt("", ""));

            for (Element elem : doc.select(StringDecryptor.decrypt("", ""))) {
                if (elem != null && elem.hasAttr(StringDecryptor.decrypt("", ""))) {
                    String iframeUrl = elem.attr(StringDecryptor.decrypt("", ""));
                    if (iframeUrl.contains(StringDecryptor.decrypt("", ""))) {
                        fetchAndAddVideos(context, baseUrl, iframeUrl, referer, label, result);
                        return result;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


}
