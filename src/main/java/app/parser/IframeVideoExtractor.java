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


    private ArrayList<MediaItem2> fetchAndAddVideos(Context context, String baseUrl, String iframeUrl, String referer, String label, ArrayList<MediaItem2> vids) {
        Response resp5 = null;
        try {
            Request req3 = new Request.Builder().url(iframeUrl).build();
            OkHttpClient cli1 = new OkHttpClient.Builder()
                    .connectTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
                    .readTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
                    .writeTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
                    .addInterceptor(new RequestInterceptor())
                    .retryOnConnectionFailure(true)
                    .followRedirects(false)
                    .build();
            resp5 = cli1.newCall(req3).execute();
            // 不跟随重定向，从响应头中取出播放列表地址
            if (resp5.isRedirect()) {
                String headerValue = resp5.header(StringDecryptor.decrypt("", ""));
                if (headerValue != null && headerValue.contains(StringDecryptor.decrypt("", ""))
                        && headerValue.contains(StringDecryptor.decrypt("", ""))) {
                    String playlistUrl = headerValue.substring(headerValue.indexOf(StringDecryptor.decrypt("", "")) + 1);
                    ArrayList<MediaItem> plist2 = PlaylistParser.parsePlaylist(context, 720, playlistUrl, vids);
                    if (plist2 != null) {
                        Iterator<MediaItem> it3 = plist2.iterator();
                        while (it3.hasNext()) {
                            MediaItem p2 = it3.next();

                            if (p2.getSize() > 0) {
                                MediaItem2 task3 = NetUtils.createDownloadTask(p2.getUrl(), baseUrl, referer, p2.getHeight(), 0, label);
                                task3.setThumbnail(p2.getThumbnail());
                                vids.add(task3);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (resp5 != null) resp5.close();
        }
        return vids;
    }



    public ArrayList<MediaItem2> parseVideos(Context context, String referer, String baseUrl, String iframeHtml) {
        ArrayList<MediaItem2> result = new ArrayList<>();


        try {
            Document doc5 = Jsoup.parse(iframeHtml);
            String label3 = extractField(context, doc5, StringDecryptor.decrypt("", ""));

            for (Element elem : doc5.select(StringDecryptor.decrypt("", ""))) {
                if (elem != null && elem.hasAttr(StringDecryptor.decrypt("", ""))) {
                    String iframeUrl = elem.attr(StringDecryptor.decrypt("", ""));
                    if (iframeUrl.contains(StringDecryptor.decrypt("", ""))) {
                        fetchAndAddVideos(context, baseUrl, iframeUrl, referer, label3, result);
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
