package app.download2;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import Y8.c_2;
import app.model.MediaItem;
import app.model.MediaItem2;
import app.res.StringDecryptor;
import org.jsoup.nodes.g_2;

public class HtmlScraper {
    public static String absoluteUrl(String url) {
        return joinBaseUrl("", url);
    }

    public static String joinBaseUrl(String base, String url) {
        if (TextUtils.isEmpty(url)) return "";
        if (url.startsWith(StringDecryptor.decrypt("", ""))) return url;
        if (TextUtils.isEmpty(base)) return StringDecryptor.decrypt("", "") + url;
        if (base.startsWith(StringDecryptor.decrypt("", ""))) return StringDecryptor.decrypt("", "") + url;
        return StringDecryptor.decrypt("", "") + url;
    }

    public static String selectText(Context context, g_2 doc, String cssQuery) {
        String result = "";
        try {
            c_2 elements = doc.m0(StringDecryptor.decrypt("", ""), cssQuery);
            if (elements.size() > 0) {
                org.jsoup.nodes.m_2 element = (org.jsoup.nodes.i_2) elements.get(0);
                if (element.u(StringDecryptor.decrypt("", ""))) {
                    result = element.e(StringDecryptor.decrypt("", ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String selectAttrValue(Context context, g_2 doc, String cssQuery) {
        return selectAttr(context, doc, cssQuery, StringDecryptor.decrypt("", ""));
    }

    public static String selectAttrValueAlt(Context context, g_2 doc, String cssQuery) {
        return selectAttr(context, doc, cssQuery, StringDecryptor.decrypt("", ""));
    }

    private static String selectAttr(Context context, g_2 doc, String cssQuery, String attrName) {
        String result = "";
        try {
            c_2 elements = doc.m0(StringDecryptor.decrypt("", ""), cssQuery);
            if (elements.size() > 0) {
                org.jsoup.nodes.m_2 element = (org.jsoup.nodes.i_2) elements.get(0);
                if (element.u(attrName)) {
                    result = element.e(attrName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int parseDurationMs(Context context, String rawValue) {
        int durationMs = 0;
        if (TextUtils.isEmpty(rawValue)) return 0;
        try {
            durationMs = Integer.parseInt(rawValue) * 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return durationMs;
    }

    public static ArrayList<MediaItem2> buildVideoList(Context context, String pageUrl, String title, String html) {
        ArrayList<MediaItem2> list = new ArrayList<>();
        String scrapedUrl = "";
        int durationMs = 0;
        String sourceType = "";

        try {
            g_2 doc = V8.a_2.a(html);
            durationMs = parseDurationMs(context, selectText(context, doc, StringDecryptor.decrypt("", "")));
            sourceType = selectText(context, doc, StringDecryptor.decrypt("", ""));
            scrapedUrl = selectText(context, doc, StringDecryptor.decrypt("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(scrapedUrl)) {
            pageUrl = scrapedUrl;
        }

        Pattern p1 = Pattern.compile(StringDecryptor.decrypt("", ""));
        Matcher m1 = p1.matcher(html);
        if (m1.find()) {
            String match = m1.group(1);
            if (!TextUtils.isEmpty(match)) {
                match = match.substring(2, match.length() - 2);
                list.add(NetUtils.createDownloadTask(match, title, pageUrl, 360, durationMs, sourceType));
            }
        }

        Pattern p2 = Pattern.compile(StringDecryptor.decrypt("", ""));
        Matcher m2 = p2.matcher(html);
        if (m2.find()) {
            String match = m2.group(1);
            if (!TextUtils.isEmpty(match)) {
                match = match.substring(2, match.length() - 2);
                list.add(NetUtils.createDownloadTask(match, title, pageUrl, 250, durationMs, sourceType));
            }
        }

        Pattern p3 = Pattern.compile(StringDecryptor.decrypt("", ""));
        Matcher m3 = p3.matcher(html);
        if (m3.find()) {
            String match = m3.group(1);
            if (!TextUtils.isEmpty(match)) {
                String url = match.substring(2, match.length() - 2);
                ArrayList<MediaItem> parsed = PlaylistParser.parsePlaylist(context, 720, url, list);
                if (parsed != null) {
                    for (MediaItem item : parsed) {
                        if (item.f() > 0) {
                            MediaItem2 download = NetUtils.createDownloadTask(item.a(), title, pageUrl, item.e(), durationMs, sourceType);
                            download.E(item.c());
                            list.add(download);
                        }
                    }
                }
            }
        }

        return list;
    }
}
