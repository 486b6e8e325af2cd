/*
 * Runs the detection script in a WebView; the script is read once from assets and cached for the
 * process. Later, dispatchResult parses the JSON the script reports and builds MediaItem2 entries
 * from its two arrays. It hands them, with the decoded page URL and the optional re-parse request,
 * to SupportChecker.saveTasks. injectBridge and onPageLoaded only call install, and sendMessage
 * only calls dispatchResult.
 */
package app.webbridge;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.download2.AssetFinder;
import app.download2.NetUtils;
import app.model.DownloadOption;
import app.model.MediaItem2;
import app.res.StringDecryptor;
import app.support.SupportChecker;

/**
 * Puts the media-detection script (an asset bundle) into pages, and turns the result the script writes to
 * the console into the page's list of found media.
 */
public class JsBridge {
    private static String script;

    /** The asset reader gives null when the bundle can't be read. */
    private static String orEmpty(String js) {
        return js == null ? "" : js;
    }

    private static String getScript(Context context) {
        if (script == null) {
            // An unreadable bundle is cached as an empty string, so the asset is not read again
            // and install then does nothing.
            script = orEmpty(AssetFinder.readAssetBundle(context));
        }
        return script;
    }

    /** Runs the detection script in the page. */
    public static void install(WebView view, String url) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        String js = getScript(view.getContext());
        if (!TextUtils.isEmpty(js)) {
            view.evaluateJavascript(js, null);
        }
    }

    public static void injectBridge(WebView view, String url) {
        install(view, url);
    }

    public static void onPageLoaded(WebView view, String url) {
        install(view, url);
    }

    public static void sendMessage(Context context, String json, DownloadOption option) {
        dispatchResult(context, json, option);
    }

    /**
     * Reads the script's result (the page URL and title, and its video and audio lists) and saves the list
     * for the page; option is the re-parse request the result answers, or null.
     */
    public static void dispatchResult(Context context, String json, DownloadOption option) {
        if (context == null || TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject result = new JSONObject(json);
            // The page URL arrives percent-encoded and is decoded as UTF-8; a malformed escape
            // throws, and the catch below drops the whole result.
            String pageUrl = URLDecoder.decode(result.optString(StringDecryptor.decrypt("", "")), "UTF-8");
            String title = result.optString(StringDecryptor.decrypt("", ""));
            ArrayList<MediaItem2> list = new ArrayList<>();
            // The first array is added as video and the second as audio, so video entries stay
            // ahead of audio in the list; a missing array adds nothing.
            addEntries(list, result.optJSONArray(StringDecryptor.decrypt("", "")), pageUrl, title, false);
            addEntries(list, result.optJSONArray(StringDecryptor.decrypt("", "")), pageUrl, title, true);
            SupportChecker.saveTasks(context, pageUrl, "", list, option);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void addEntries(ArrayList<MediaItem2> list, JSONArray entries, String pageUrl, String title,
                                   boolean audio) {
        if (entries == null) {
            return;
        }
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            if (entry == null) {
                continue;
            }
            String url = entry.optString(StringDecryptor.decrypt("", ""));
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            // Audio entries get a fixed quality of 10; video entries get the height that
            // MediaItem2.parseHeight reads from their quality text.
            int quality = audio ? 10 : MediaItem2.parseHeight(entry.optString(StringDecryptor.decrypt("", "")));
            // The entry's whole-number duration is scaled by 1000, so 90 becomes 90000; a missing
            // or non-numeric value gives 0.
            int durationMs = entry.optInt(StringDecryptor.decrypt("", "")) * 1000;
            list.add(NetUtils.createDownloadTask(url, pageUrl, title, quality, durationMs,
                    entry.optString(StringDecryptor.decrypt("", ""))));
        }
    }
}
