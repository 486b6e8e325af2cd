/*
 * Collects downloadable media entries for a page by trying up to three sources in turn, each used
 * only while the result list is still empty. First it matches embedded JSON, or a second pair of
 * patterns, in the supplied HTML. Then it re-fetches the source URL and feeds every matched JSON
 * block to addResultsFromJson. Last, parseDetailResults posts a form whose fields depend on login
 * cookies and scraped metadata. Request headers reuse the static referer, sessionId and token on
 * BaseClient, and a session id found in cookies is cached back there. Failures are mostly
 * swallowed, and some set the inherited errorMessage.
 */
package app.parser;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import app.res.StringDecryptor;
import app.download2.NetUtils;
import app.download2.UrlRuleStore;
import app.log.AppLogger;
import app.net.HttpClient;
import app.client.BaseClient;
import app.model.MediaItem2;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import org.jsoup.parser.Parser;

/**
 * Writes the errorMessage field inherited from BaseParser; each fallback stage appends to the
 * caller's list.
 */
public class SearchResultParser extends BaseParser {
    /**
     * Takes the object key, or a second key when a decoded key is absent. If the value is an
     * object holding the array key, it reads that array; otherwise it reads the key itself as an
     * array. Returns a string field of the first element. Returns null for null input, a missing
     * or empty array, or a non-object first entry, and an empty string when that field is absent.
     */
    public static String parseFirstItem(JSONObject dataValue) {
        if (dataValue == null) return null;
        String objKey = StringDecryptor.decrypt("", "");
        if (!dataValue.has(StringDecryptor.decrypt("", ""))) objKey = StringDecryptor.decrypt("", "");
        JSONObject obj = dataValue.optJSONObject(objKey);
        JSONArray updatedDate = null;
        if (obj != null) {
            if (obj.has(StringDecryptor.decrypt("", ""))) {
                updatedDate = obj.optJSONArray(StringDecryptor.decrypt("", ""));
            }
        } else updatedDate = dataValue.optJSONArray(objKey);
        if (updatedDate != null && updatedDate.length() > 0) {
            JSONObject firstItem = updatedDate.optJSONObject(0);
            if (firstItem != null) return firstItem.optString(StringDecryptor.decrypt("", ""));
        }
        return null;
    }

    /**
     * Same lookup as parseFirstItem but with its own decoded keys; for type 2, addResultsFromJson
     * pairs this result with parseFirstItem's.
     */
    public static String parseFirstItemAlt(JSONObject dataValue) {
        if (dataValue == null) return null;
        String objKey = StringDecryptor.decrypt("", "");
        if (!dataValue.has(StringDecryptor.decrypt("", ""))) objKey = StringDecryptor.decrypt("", "");
        JSONObject obj = dataValue.optJSONObject(objKey);
        JSONArray episodes = null;
        if (obj != null) {
            if (obj.has(StringDecryptor.decrypt("", ""))) {
                episodes = obj.optJSONArray(StringDecryptor.decrypt("", ""));
            }
        } else episodes = dataValue.optJSONArray(objKey);
        if (episodes != null && episodes.length() > 0) {
            JSONObject firstItem = episodes.optJSONObject(0);
            if (firstItem != null) return firstItem.optString(StringDecryptor.decrypt("", ""));
        }
        return null;
    }

    /**
     * Reads the WebView cookies for a fixed URL and is true only when they are non-empty and
     * contain a decoded marker; any exception yields false.
     */
    public static boolean isLoggedIn() {
        try {
            String cookies = CookieManager.getInstance().getCookie(StringDecryptor.decrypt("", ""));
            return !TextUtils.isEmpty(cookies) && cookies.contains(StringDecryptor.decrypt("", ""));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Posts a form to a fixed endpoint and parses the reply in the branch matching the form
     * variant. Because isLoggedIn is called separately when building and when parsing, both calls
     * must agree for the body to fit the parser. Any failure is swallowed, and items added before
     * it stay in downloads.
     */
    private void parseDetailResults(Context context, String sourceUrl, String title, String referer, ArrayList<MediaItem2> downloads, String metadata) {
        String finalUrl = "";
        try {
            String[] segments = sourceUrl.split(StringDecryptor.decrypt("", ""));
            // The fifth piece after splitting is the card id; fewer than five pieces throw here,
            // are caught below, and nothing is added.
            String cardId = segments[4];

            FormBody.Builder formBuilder = new FormBody.Builder();
            // The precedence is login cookie, then scraped metadata, then the card id alone; each
            // variant sends two fields.
            if (isLoggedIn()) {
                String cookie = String.format(StringDecryptor.decrypt("", ""), cardId);
                formBuilder.add(StringDecryptor.decrypt("", ""), cookie);
                formBuilder.add(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
            } else if (!TextUtils.isEmpty(metadata)) {
                // The scraped metadata fills both placeholders of the decoded template.
                String cookie = String.format(StringDecryptor.decrypt("", ""), metadata, metadata);
                formBuilder.add(StringDecryptor.decrypt("", ""), cookie);
                formBuilder.add(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
            } else {
                formBuilder.add(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "") + cardId + StringDecryptor.decrypt("", ""));
                formBuilder.add(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
            }

            Request.Builder requestBuilder = new Request.Builder()
                    .url(StringDecryptor.decrypt("", ""))
                    .addHeader(StringDecryptor.decrypt("", ""), referer)
                    .addHeader(StringDecryptor.decrypt("", ""), UrlRuleStore.getUserAgent(context))
                    .post(formBuilder.build());

            // Static values on BaseClient are shared by every caller, so headers set elsewhere
            // flow into this request.
            if (!TextUtils.isEmpty(BaseClient.referer)) {
                requestBuilder = requestBuilder.addHeader(StringDecryptor.decrypt("", ""), BaseClient.referer);
            }

            if (!TextUtils.isEmpty(BaseClient.sessionId)) {
                requestBuilder = requestBuilder.addHeader(StringDecryptor.decrypt("", ""), BaseClient.sessionId);
            } else {
                // With no cached session id, one is cut out of the cookie string, sent and cached,
                // so later calls skip this scan.
                String allCookies = CookieManager.getInstance().getCookie(StringDecryptor.decrypt("", ""));
                int startIndex = allCookies != null ? allCookies.indexOf(StringDecryptor.decrypt("", "")) : -1;
                if (startIndex >= 0) {
                    // the value starts ten characters past the matched cookie key
                    int endIndex = allCookies.indexOf(StringDecryptor.decrypt("", ""), startIndex += 10);
                    // Example: key found at 20 gives start 30; a delimiter at 45 gives a
                    // 15-character id, and with no delimiter the id runs to the end.
                    String sid = allCookies.substring(startIndex, endIndex < 0 ? allCookies.length() : endIndex);
                    requestBuilder = requestBuilder.addHeader(StringDecryptor.decrypt("", ""), sid);
                    BaseClient.sessionId = sid;
                }
            }

            if (!TextUtils.isEmpty(BaseClient.token)) {
                requestBuilder = requestBuilder.addHeader(StringDecryptor.decrypt("", ""), BaseClient.token);
            }

            Request request = requestBuilder.build();
            Response response = HttpClient.getInstance().newCall(request).execute();
            String bodyString = response.body().string();

            // Only this branch records the final URL after redirects, so the prefix check in the
            // catch can fire only after a logged-in request.
            if (isLoggedIn()) {
                finalUrl = response.request().url().toString();
                JSONObject jsonResponse = new JSONObject(bodyString);
                JSONObject data = jsonResponse.getJSONObject(StringDecryptor.decrypt("", ""));
                JSONObject item = data.getJSONObject(StringDecryptor.decrypt("", ""));
                JSONArray content = item.getJSONArray(StringDecryptor.decrypt("", ""));
                // Only the first content entry is used.
                addResultsFromJson(context, title, referer, content.getJSONObject(0), downloads);
            } else if (!TextUtils.isEmpty(metadata)) {
                JSONObject jsonResponse = new JSONObject(bodyString);
                JSONObject data = jsonResponse.getJSONObject(StringDecryptor.decrypt("", ""));
                JSONObject content = data.getJSONObject(StringDecryptor.decrypt("", ""));
                addResultsFromJson(context, title, referer, content, downloads);
            } else {
                JSONObject jsonResponse = new JSONObject(bodyString);
                JSONObject data = jsonResponse.getJSONObject(StringDecryptor.decrypt("", ""));
                JSONObject item = data.getJSONObject(StringDecryptor.decrypt("", ""));
                // A true flag means one direct download; otherwise the nested value decides
                // between an episode list and a single non-direct task.
                if (item.optBoolean(StringDecryptor.decrypt("", ""))) {
                    String url = item.getString(StringDecryptor.decrypt("", ""));
                    downloads.add(NetUtils.createDownloadTaskWithExtra(url, referer, title, 0, 0, item.optString(StringDecryptor.decrypt("", "")), ""));
                } else {
                    // opt returns the raw value, so a missing or non-object value takes the
                    // single-task path.
                    if (item.opt(StringDecryptor.decrypt("", "")) instanceof JSONObject) {
                        JSONArray episodes = item.getJSONObject(StringDecryptor.decrypt("", "")).getJSONArray(StringDecryptor.decrypt("", ""));
                        // A missing episode object throws and ends the loop; entries added earlier
                        // are kept.
                        for (int k = 0; k < episodes.length(); k += 1) {
                            JSONObject episode = episodes.getJSONObject(k).getJSONObject(StringDecryptor.decrypt("", ""));
                            if (episode.optBoolean(StringDecryptor.decrypt("", ""))) {
                                String url = episode.getString(StringDecryptor.decrypt("", ""));
                                downloads.add(NetUtils.createDownloadTaskWithExtra(url, referer, title, 0, 0, episode.optString(StringDecryptor.decrypt("", "")), ""));
                            } else
                                downloads.add(NetUtils.createTaskWithExtra(episode.optString(StringDecryptor.decrypt("", "")), referer, 3, StringDecryptor.decrypt("", ""), title, ""));
                        }
                    } else
                        downloads.add(NetUtils.createTaskWithExtra(item.optString(StringDecryptor.decrypt("", "")), referer, 3, StringDecryptor.decrypt("", ""), title, ""));
                }
            }

            response.close();
        } catch (Exception e) {
            e.printStackTrace();
            // The error text is set only when a final URL was recorded and starts with the decoded
            // prefix.
            if (!TextUtils.isEmpty(finalUrl)) {
                if (finalUrl.startsWith(StringDecryptor.decrypt("", ""))) {
                    errorMessage = StringDecryptor.decrypt("", "");
                }
            }
        }
    }

    /**
     * Turns one JSON entry into tasks by its numeric type and appends them. The description comes
     * from a nested object with HTML entities unescaped; if that lookup fails, the description
     * stays empty and parsing goes on.
     */
    private void addResultsFromJson(Context context, String title, String referer, JSONObject data, ArrayList<MediaItem2> downloads) {
        String description = "";
        try {
            JSONObject video = data.getJSONObject(StringDecryptor.decrypt("", ""));
            description = Parser.unescapeEntities(video.optString(StringDecryptor.decrypt("", "")), false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // optInt gives 0 when the field is missing, which matches no branch, so nothing is
            // added.
            int type = data.optInt(StringDecryptor.decrypt("", ""));
            if (type == 1) {
                // Type 1 adds a task even when the link is null or empty.
                String link = parseFirstItem(data);
                downloads.add(NetUtils.createTaskWithExtra(link, referer, 3, StringDecryptor.decrypt("", ""), title, description));
            } else if (type == 2) {
                // Type 2 adds only when both lookups give non-empty strings.
                String link = parseFirstItemAlt(data);
                String downloadUrl = parseFirstItem(data);
                if (!TextUtils.isEmpty(link) && !TextUtils.isEmpty(downloadUrl)) {
                    downloads.add(NetUtils.createDownloadTaskWithExtra(link, referer, title, 0, 0, downloadUrl, description));
                }
            } else if (type == 8) {
                // Type 8 wraps a list of type 1 or 2 entries; other types are skipped, and all
                // entries share the outer description.
                JSONArray dataArr = data.getJSONArray(StringDecryptor.decrypt("", ""));
                for (int k = 0; k < dataArr.length(); k += 1) {
                    JSONObject current = dataArr.getJSONObject(k);
                    int currentType = current.optInt(StringDecryptor.decrypt("", ""));
                    if (currentType == 1) {
                        String link = parseFirstItem(current);
                        downloads.add(NetUtils.createTaskWithExtra(link, referer, 3, StringDecryptor.decrypt("", ""), title, description));
                    } else if (currentType == 2) {
                        String link = parseFirstItemAlt(current);
                        // Stays empty if the nested lookup fails; the task is still added with an
                        // empty second URL.
                        String publicIdentitysUrl = "";
                        try {
                            JSONObject pObj = current.getJSONObject(StringDecryptor.decrypt("", ""));
                            JSONArray ids = pObj.getJSONArray(StringDecryptor.decrypt("", ""));
                            publicIdentitysUrl = ids.getJSONObject(0).optString(StringDecryptor.decrypt("", ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        downloads.add(NetUtils.createDownloadTaskWithExtra(link, referer, title, 0, 0, publicIdentitysUrl, description));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = e.toString();
        }
    }

    public ArrayList<MediaItem2> searchLinks(Context context, String title, String referer, String pageHtml, String sourceUrl) {
        ArrayList<MediaItem2> downloads = new ArrayList<>();
        // Entities are unescaped before matching so the pattern and JSON parser see literal
        // characters.
        pageHtml = Parser.unescapeEntities(pageHtml, false);
        String finalUrl = "";

        // DOTALL lets the capture span line breaks; only the first match is used.
        Pattern p = Pattern.compile(StringDecryptor.decrypt("", ""), Pattern.DOTALL);
        Matcher m = p.matcher(pageHtml);
        if (m.find()) {
            try {
                JSONObject jsonObject = new JSONObject(m.group(1));

                String description = "";
                try {
                    // Any missing link in this chain leaves the description empty.
                    description = jsonObject.getJSONObject(StringDecryptor.decrypt("", "")).getJSONArray(StringDecryptor.decrypt("", "")).getJSONObject(0).getJSONObject(StringDecryptor.decrypt("", "")).getString(StringDecryptor.decrypt("", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The direct entry is added only after a HEAD request succeeds and its size header
                // parses to a positive number. A missing header makes parseLong throw
                // NumberFormatException, so the item is dropped and the fallbacks below run.
                if (jsonObject.optBoolean(StringDecryptor.decrypt("", ""))) {
                    String url = jsonObject.getString(StringDecryptor.decrypt("", ""));
                    MediaItem2 item = NetUtils.createDownloadTaskWithExtra(url, referer, title, 0, 0, jsonObject.optString(StringDecryptor.decrypt("", "")), description);

                    Response fRedirect = null;
                    try {
                        Request followRedirect = new Request.Builder().url(url).head().build();
                        fRedirect = HttpClient.getInstance().newCall(followRedirect).execute();
                        if (fRedirect.isSuccessful()) {
                            long fSize = Long.parseLong(fRedirect.header(StringDecryptor.decrypt("", "")));
                            if (fSize > 0) {
                                item.setSize(fSize);
                                downloads.add(item);
                            }
                        }
                    } catch (Throwable th) {
                        th.printStackTrace();
                    } finally {
                        // Closed here whether the size check passed or threw.
                        if (fRedirect != null) fRedirect.close();
                    }
                } else if (TextUtils.equals(jsonObject.optString(StringDecryptor.decrypt("", "")), StringDecryptor.decrypt("", ""))) {
                    JSONArray episodes = jsonObject.getJSONObject(StringDecryptor.decrypt("", "")).getJSONArray(StringDecryptor.decrypt("", ""));
                    for (int k = 0; k < episodes.length(); k += 1) {
                        JSONObject episode = episodes.getJSONObject(k).getJSONObject(StringDecryptor.decrypt("", ""));
                        if (episode.optBoolean(StringDecryptor.decrypt("", ""))) {
                            String url = episode.getString(StringDecryptor.decrypt("", ""));
                            downloads.add(NetUtils.createDownloadTaskWithExtra(url, referer, title, 0, 0, episode.optString(StringDecryptor.decrypt("", "")), description));
                        } else
                            downloads.add(NetUtils.createTaskWithExtra(episode.optString(StringDecryptor.decrypt("", "")), referer, 3, StringDecryptor.decrypt("", ""), title, description));
                    }
                }
            } catch (Exception e) {
                // Parse failures are logged with the context and leave the list as filled so far.
                AppLogger.getInstance().logException(context, e);
                e.printStackTrace();
            }
        } else {
            // Tried only when the first pattern fails: group 1 must equal a decoded name before a
            // third pattern pulls a URL, with a decoded substring removed.
            Pattern googlePattern = Pattern.compile(StringDecryptor.decrypt("", ""));
            Matcher googleMatcher = googlePattern.matcher(pageHtml);
            if (googleMatcher.find()) {
                String sourceNameGoogle = googleMatcher.group(1);
                if (TextUtils.equals(sourceNameGoogle, StringDecryptor.decrypt("", ""))) {
                    Pattern downloadPattern = Pattern.compile(StringDecryptor.decrypt("", ""));
                    Matcher downloadMatcher = downloadPattern.matcher(pageHtml);
                    if (downloadMatcher.find()) {
                        downloads.add(NetUtils.createTaskWithExtra(downloadMatcher.group(1).replace(StringDecryptor.decrypt("", ""), ""), referer, 3, StringDecryptor.decrypt("", ""), title, ""));
                    }
                }
            }
        }

        String metadata = "";
        // The second source runs only when the page yielded nothing.
        if (downloads.isEmpty()) {
            try {
                String targetUrl = sourceUrl;
                if(sourceUrl.endsWith(StringDecryptor.decrypt("", ""))) {
                    // Drops the last six characters when the URL ends with the decoded suffix.
                    targetUrl = sourceUrl.substring(0,sourceUrl.length() - 6);
                }
                Request.Builder requestOBuilder = new Request.Builder()
                        .url(targetUrl)
                        .addHeader(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""))
                        .addHeader(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""))
                        .addHeader(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""))
                        .addHeader(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""))
                        .addHeader(StringDecryptor.decrypt("", ""), UrlRuleStore.getUserAgent(context));

                Request requestO = requestOBuilder.build();
                Response rO = HttpClient.getInstance().newCall(requestO).execute();
                String htmlO = rO.body().string();
                // Metadata is scraped only for referers containing a decoded marker;
                // parseDetailResults uses it to pick its form variant.
                if (referer.contains(StringDecryptor.decrypt("", ""))) {
                    p = Pattern.compile(StringDecryptor.decrypt("", ""));
                    m = p.matcher(htmlO);
                    if (m.find()) {
                        metadata = m.group(1);
                    }
                }

                // Recorded before parsing so the catch can test the post-redirect URL.
                finalUrl = rO.request().url().toString();
                p = Pattern.compile(StringDecryptor.decrypt("", ""), Pattern.DOTALL);
                m = p.matcher(htmlO);
                // Every match is parsed, unlike the single find used on the supplied page.
                while (m.find()) {
                    JSONObject jsonObject = new JSONObject(m.group(1));
                    JSONObject dataValue = null;
                    if (jsonObject.has(StringDecryptor.decrypt("", ""))) {
                        // Two layouts are accepted: an array whose first object is used, or a
                        // direct object.
                        dataValue = jsonObject.getJSONObject(StringDecryptor.decrypt("", "")).getJSONArray(StringDecryptor.decrypt("", "")).getJSONObject(0);
                    } else if (jsonObject.has(StringDecryptor.decrypt("", ""))) {
                        dataValue = jsonObject.getJSONObject(StringDecryptor.decrypt("", ""));
                    }
                    // Matches with neither layout are skipped without error.
                    if (dataValue != null) addResultsFromJson(context, title, referer, dataValue, downloads);
                }
                rO.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Mirrors parseDetailResults: the error text is set only for a recorded URL with
                // the decoded prefix.
                if (!TextUtils.isEmpty(finalUrl)) {
                    if (finalUrl.startsWith(StringDecryptor.decrypt("", ""))) {
                        errorMessage = StringDecryptor.decrypt("", "");
                    }
                }
            }
        }

        // Last resort, reached only when both earlier sources added nothing.
        if (downloads.isEmpty()) parseDetailResults(context, sourceUrl, title, referer, downloads, metadata);

        // Every returned item gets the same user agent, including those from the fallbacks.
        for (int i = 0; i < downloads.size(); i += 1) {
            downloads.get(i).setUserAgent(UrlRuleStore.getUserAgent(context));
        }

        return downloads;
    }
}
