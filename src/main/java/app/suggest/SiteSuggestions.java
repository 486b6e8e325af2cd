/*
 * Turns a typed keyword into up to five address-bar suggestions. It sends a blocking GET to a
 * service prefix read from the remote config, then reads element 1 of the JSON array that comes
 * back. Each non-empty entry becomes a HistoryItem whose url is HostActivity.SEARCH_URL plus the
 * encoded text. A volatile flag, shared by all callers, stops further lookups after an I/O
 * failure.
 */
package app.suggest;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.history.HistoryItem;
import app.prefs.PrefsProvider;
import app.res.DimenIds;
import app.res.StringDecryptor;
import app.util.CommonUtils;
import tabs.HostActivity;

/**
 * Search suggestions for the address bar, from the suggestion service that the remote settings name (its
 * OpenSearch JSON answer: ["query", ["suggestion", ...]]); none while no service is set. Each suggestion is a row whose url is
 * the search for it. When the service can't be reached, suggestions stay off for the rest of the
 * process.
 */
public class SiteSuggestions {

    /**
     * Caps the rows returned, however many entries the service sends.
     */
    private static final int MAX_RESULTS = 5;

    /**
     * Written by whichever thread ran find and read by others, so it is volatile. Once set,
     * nothing in this class clears it.
     */
    private static volatile boolean disabled;

    public static boolean isDisabled() {
        return disabled;
    }

    /** Runs a network request: call it off the UI thread. */
    public static List<HistoryItem> find(String keyword, Context context) {
        List<HistoryItem> list = new ArrayList<>();
        // An empty keyword or a disabled service returns the empty list before any prefs read or
        // network call.
        if (TextUtils.isEmpty(keyword) || disabled) {
            return list;
        }
        // The service value is a URL prefix that the encoded keyword is appended to. A missing or
        // empty value means no lookup at all.
        String service = PrefsProvider.getInstance().getString(context, StringDecryptor.decrypt("", ""), "");
        if (TextUtils.isEmpty(service)) {
            return list;
        }
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            // Uri.encode escapes the keyword. For example, "a b" is appended as "a%20b".
            connection = (HttpURLConnection) new URL(service + Uri.encode(keyword)).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // A non-200 answer yields no suggestions but leaves the flag off, so the next keyword
            // tries again.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return list;
            }
            in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads the whole body into memory in 4 KB chunks until read signals the end of the
            // stream.
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            JSONArray suggestions = new JSONArray(body.toString("UTF-8")).getJSONArray(1);
            // Empty entries are skipped and do not count toward the cap. For example, ["", "x",
            // "y"] yields two rows.
            for (int i = 0; i < suggestions.length() && list.size() < MAX_RESULTS; i++) {
                String text = suggestions.optString(i);
                if (TextUtils.isEmpty(text)) {
                    continue;
                }
                HistoryItem item = new HistoryItem(HostActivity.SEARCH_URL + Uri.encode(text), text);
                item.setType(DimenIds.iconSuggestion);
                list.add(item);
            }
        } catch (java.io.IOException e) {
            // Only I/O failures, such as a timeout or an unreachable host, switch suggestions off.
            // Bad JSON falls to the next catch, is only printed, and returns whatever rows were
            // built.
            disabled = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the stream and disconnects on every path, including the
            // early non-200 return.
            CommonUtils.closeStream(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return list;
    }
}
