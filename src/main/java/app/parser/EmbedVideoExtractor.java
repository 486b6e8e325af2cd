/*
 * Collects downloadable video entries for an embed page by finding a JSON block keyed by an ID
 * that a pattern matches in extraPath. extractVideos tries three sources in turn: the JSON inside
 * one selected HTML element, JSON captured by a regex over the page, and finally an HTTP request
 * built from the ID. Each source goes through parseVideoBlock, which hands off to
 * parseCandidateList (playlist variants), parseBestEntry (highest quality) or the recursive search
 * helpers. extractVideos sets pageUrl, pageHtml, referer and matchedId before any helper reads
 * them, and parseVideoBlock may overwrite referer. Results build up in one caller list, and each
 * later source runs only while that list is still empty.
 */
package app.parser;

import android.content.Context;
import android.text.TextUtils;

import app.download2.NetUtils;
import app.download2.PlaylistParser;
import org.jsoup.Jsoup;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.model.MediaItem;
import app.model.MediaItem2;
import app.net.HttpClient;
import app.res.StringDecryptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Element;

public class EmbedVideoExtractor extends BaseParser {
    /**
     * Holds the extraPath argument of extractVideos, not page markup; fetchFallbackVideo splits it
     * against the host that NetUtils extracts from it.
     */
    private String pageHtml;
    private String pageUrl;
    private String referer;
    private String matchedId;  // 从页面地址中匹配到的视频ID

    /**
     * Depth-first search in each object's key iteration order that checks a key before descending
     * into its value; arrays are scanned by index. The first match wins, and a key mapped to JSON
     * null yields JSONObject.NULL rather than null. Returns null when nothing matches or when a
     * JSON error is printed and swallowed.
     */
    private Object findValueByKey(Object json, String key) {
        try {
            if (json instanceof JSONObject) {
                JSONObject jsonObj = (JSONObject) json;
                Iterator<String> keys = jsonObj.keys();
                while (keys.hasNext()) {
                    String currentKey = keys.next();
                    if (TextUtils.equals(currentKey, key)) {
                        return jsonObj.get(currentKey);
                    }
                    Object value = findValueByKey(jsonObj.get(currentKey), key);
                    if (value != null) {
                        return value;
                    }
                }
            } else if (json instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) json;
                for (int i = 0; i < jsonArray.length(); i++) {
                    Object value2 = findValueByKey(jsonArray.get(i), key);
                    if (value2 != null) {
                        return value2;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Same walk as findValueByKey, but it matches one fixed key from StringDecryptor only when its
     * value is a String; a non-string value under that key is searched deeper instead.
     */
    private String findFirstStringValue(Object json) {
        try {
            if (json instanceof JSONObject) {
                JSONObject jsonObj = (JSONObject) json;
                Iterator<String> keys = jsonObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (TextUtils.equals(key, StringDecryptor.decrypt("", "")) && (jsonObj.get(key) instanceof String)) {
                        return jsonObj.getString(key);
                    }
                    String value = findFirstStringValue(jsonObj.get(key));
                    if (value != null) {
                        return value;
                    }
                }
            } else if (json instanceof JSONArray) {
                JSONArray jsonArr = (JSONArray) json;
                for (int i = 0; i < jsonArr.length(); i++) {
                    String value2 = findFirstStringValue(jsonArr.get(i));
                    if (value2 != null) {
                        return value2;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Walks the tree like findFirstStringValue, but a match also needs its string to contain a
     * marker substring; otherwise the search continues into that value.
     */
    private MediaItem2 findVideoEntry(Object json) {
        try {
            if (json instanceof JSONObject) {
                JSONObject jsonObj = (JSONObject) json;
                Iterator<String> keys = jsonObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String u;
                    String t;
                    if (TextUtils.equals(key, StringDecryptor.decrypt("", "")) && (jsonObj.get(key) instanceof String)) {
                        u = jsonObj.getString(key);
                        if (u.contains(StringDecryptor.decrypt("", ""))) {
                            t = jsonObj.optString(StringDecryptor.decrypt("", ""));
                            // optInt and optString give 0 and an empty string when the sibling
                            // keys are absent, so a bare URL still produces a task.
                            int h = jsonObj.optInt(StringDecryptor.decrypt("", ""));
                            // Passes a fixed 480 in the position where parseCandidateList passes a
                            // playlist variant's height.
                            return NetUtils.createDownloadTask(u, pageUrl, referer, 480, h, t);
                        }
                    }
                    MediaItem2 r = findVideoEntry(jsonObj.get(key));
                    if (r != null) {
                        return r;
                    }
                }
            } else if (json instanceof JSONArray) {
                JSONArray jsonArr = (JSONArray) json;
                for (int i = 0; i < jsonArr.length(); i++) {
                    MediaItem2 r = findVideoEntry(jsonArr.get(i));
                    if (r != null) {
                        return r;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a request from the host of pageHtml, the rest of pageHtml, and a JSON payload that
     * carries matchedId plus fixed flags. It then parses a nested object of the response through
     * parseVideoBlock. Any Throwable, including a missing nested key, is printed and leaves vids
     * unchanged.
     */
    private void fetchFallbackVideo(Context context, ArrayList<MediaItem2> vids) {
        try {
            String url2 = NetUtils.extractHost(pageHtml);
            JSONObject obj5 = new JSONObject();
            JSONObject obj7 = new JSONObject();
            obj7.put(StringDecryptor.decrypt("", ""), matchedId);
            obj7.put(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
            obj7.put(StringDecryptor.decrypt("", ""), true);
            obj7.put(StringDecryptor.decrypt("", ""), true);
            obj5.put(StringDecryptor.decrypt("", ""), obj7);
            obj5.put(StringDecryptor.decrypt("", ""), new JSONObject());
            // Drops as many leading characters as the extracted host has, so pageHtml must begin
            // with that host for the remainder to be the path.
            String encodedPath = pageHtml.substring(url2.length()) + StringDecryptor.decrypt("", "") + obj5.toString();
            String fullUrl = url2 + StringDecryptor.decrypt("", "") + encodedPath;

            HttpRequest req = new HttpRequest.HttpRequestBuilder().url(fullUrl).build();
            HttpResponse resp = HttpClient.getClient().newCall(req).execute();
            // A non-success status adds nothing, and the method returns with vids as it was.
            if (resp.isSuccessful()) {
                String body = resp.body().string();
                JSONObject responseJson = new JSONObject(body);
                JSONObject blockJson = responseJson.getJSONObject(StringDecryptor.decrypt("", ""))
                        .getJSONObject(StringDecryptor.decrypt("", ""));
                parseVideoBlock(context, blockJson, vids);
            }
            resp.close();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Prefers a direct URL, either nested one level or stored as a plain string. Failing that, it
     * picks the quality entry with the largest height. Adds at most one task, of type 3, marked
     * resolved.
     */
    private void parseBestEntry(JSONObject contentObj, ArrayList<MediaItem2> vids) throws JSONException {
        String directUrl = "";
        int maxHeight = 0;
        if (contentObj.has(StringDecryptor.decrypt("", ""))) {
            directUrl = contentObj.getJSONObject(StringDecryptor.decrypt("", "")).optString(StringDecryptor.decrypt("", ""));
        } else if (contentObj.has(StringDecryptor.decrypt("", ""))) {
            directUrl = contentObj.getString(StringDecryptor.decrypt("", ""));
        }
        if (TextUtils.isEmpty(directUrl)) {
            // 没有直接地址时，选取数字键中高度最大的一项
            Iterator<String> keys = contentObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Only keys starting with 1 to 9 count, so a key starting with 0 is skipped.
                // Because the comparison is strict, ties keep the first key seen: for heights 360,
                // 720, 720, the first 720 entry wins.
                if (key.charAt(0) > '0' && key.charAt(0) <= '9') {
                    // A digit key whose value is not an object throws JSONException to the caller,
                    // and parseVideoBlock catches it.
                    JSONObject quality = contentObj.getJSONObject(key);
                    int h = quality.optInt(StringDecryptor.decrypt("", ""));
                    if (h > maxHeight) {
                        directUrl = quality.optString(StringDecryptor.decrypt("", ""));
                        maxHeight = h;
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(directUrl)) {
            String defaultTitle = StringDecryptor.decrypt("", "");
            // The title depends only on whether the URL contains a marker substring; otherwise the
            // default title is used.
            String title = directUrl.contains(StringDecryptor.decrypt("", "")) ? StringDecryptor.decrypt("", "") : defaultTitle;
            MediaItem2 video = NetUtils.createTask(directUrl, pageUrl, 3, title, referer);
            video.setResolved(true);
            vids.add(video);
        }
    }

    /**
     * Takes referer from the first of two keys present, then picks a content object from the first
     * of two keys that holds an object. Without a link array it takes the data path or the
     * single-entry path; otherwise it walks the array. Any exception is printed and ends the whole
     * method, keeping items already added to vids.
     */
    private void parseVideoBlock(Context context, JSONObject obj5, ArrayList<MediaItem2> vids) {
        try {
            if (obj5.has(StringDecryptor.decrypt("", ""))) {
                referer = obj5.getString(StringDecryptor.decrypt("", ""));
            } else if (obj5.has(StringDecryptor.decrypt("", ""))) {
                referer = obj5.getString(StringDecryptor.decrypt("", ""));
            }
            JSONObject contentObj;
            if (obj5.opt(StringDecryptor.decrypt("", "")) instanceof JSONObject) {
                contentObj = obj5.getJSONObject(StringDecryptor.decrypt("", ""));
            } else if (obj5.opt(StringDecryptor.decrypt("", "")) instanceof JSONObject) {
                contentObj = obj5.getJSONObject(StringDecryptor.decrypt("", ""));
            } else {
                contentObj = null;
            }
            if (contentObj == null || !(contentObj.opt(StringDecryptor.decrypt("", "")) instanceof JSONArray)) {
                JSONObject dataObj = obj5.optJSONObject(StringDecryptor.decrypt("", ""));
                if (dataObj != null) {
                    parseCandidateList(context, dataObj, vids);
                    // The fallback title is applied only when the first item's title is empty, but
                    // it then overwrites the title of every item in vids.
                    if (!vids.isEmpty() && TextUtils.isEmpty(vids.get(0).getTitle())) {
                        JSONObject objNode = obj5.optJSONObject(StringDecryptor.decrypt("", ""));
                        if (objNode != null) {
                            String videoTitle = objNode.optString(StringDecryptor.decrypt("", ""));
                            if (!TextUtils.isEmpty(videoTitle)) {
                                for (int i = 0; i < vids.size(); i++) {
                                    vids.get(i).setTitle(videoTitle);
                                }
                            }
                        }
                    }
                } else {
                    // Used only when no data object exists: a nested quality object takes priority
                    // over a plain string URL.
                    JSONObject objNode2 = obj5.optJSONObject(StringDecryptor.decrypt("", ""));
                    if (objNode2 != null) {
                        parseBestEntry(objNode2, vids);
                    } else if (obj5.has(StringDecryptor.decrypt("", ""))) {
                        MediaItem2 item2 = NetUtils.createTask(obj5.getString(StringDecryptor.decrypt("", "")), pageUrl, 3,
                                StringDecryptor.decrypt("", ""), referer);
                        item2.setResolved(true);
                        vids.add(item2);
                    }
                }
            } else {
                JSONArray linkArray = contentObj.getJSONArray(StringDecryptor.decrypt("", ""));
                for (int i2 = 0; i2 < linkArray.length(); i2++) {
                    // Reads only the first element of each entry's inner array; a non-object entry
                    // raises an exception that stops the remaining entries.
                    JSONObject linkJson = linkArray.optJSONObject(i2).getJSONArray(StringDecryptor.decrypt("", "")).getJSONObject(0);
                    // If either type field equals 3, the entry goes to findVideoEntry. If neither
                    // is 3 but either equals 2, prefixed keys are searched. Any other combination
                    // adds nothing.
                    if (linkJson.optInt(StringDecryptor.decrypt("", "")) != 3 && linkJson.optInt(StringDecryptor.decrypt("", "")) != 3) {
                        if (linkJson.optInt(StringDecryptor.decrypt("", "")) == 2 || linkJson.optInt(StringDecryptor.decrypt("", "")) == 2) {
                            // 取第一个带前缀的键下找到的地址
                            Iterator<String> it2 = linkJson.keys();
                            while (it2.hasNext()) {
                                String nextKey2 = it2.next();
                                if (nextKey2 != null && nextKey2.startsWith(StringDecryptor.decrypt("", ""))) {
                                    String findV = findFirstStringValue(linkJson.get(nextKey2));
                                    if (findV != null) {
                                        // Only the first prefixed key that yields a string adds a
                                        // task; unlike the other paths, this task is not marked
                                        // resolved.
                                        vids.add(NetUtils.createTask(findV, pageUrl, 3, StringDecryptor.decrypt("", ""), referer));
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // Searches the first of three candidate keys whose value is an object; if
                        // none is, findVideoEntry receives null and returns null.
                        MediaItem2 task = findVideoEntry(linkJson.opt(StringDecryptor.decrypt("", "")) instanceof JSONObject ?
                                linkJson.getJSONObject(StringDecryptor.decrypt("", ""))
                                : linkJson.opt(StringDecryptor.decrypt("", "")) instanceof JSONObject ?
                                linkJson.getJSONObject(StringDecryptor.decrypt("", ""))
                                : linkJson.opt(StringDecryptor.decrypt("", "")) instanceof JSONObject
                                ? linkJson.getJSONObject(StringDecryptor.decrypt("", "")) : null);
                        if (task != null) {
                            vids.add(task);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a quality map from the first of two keys holding an object. Playlist URLs are expanded
     * into variants, and parsing stops at the first block that leaves vids non-empty. A URL with a
     * second marker is kept as a fallback and is used only if no variant was added.
     */
    private void parseCandidateList(Context context, JSONObject dataBlock, ArrayList<MediaItem2> vids) throws JSONException {
        JSONObject qualityMap = null;
        if (dataBlock.opt(StringDecryptor.decrypt("", "")) instanceof JSONObject) {
            qualityMap = dataBlock.getJSONObject(StringDecryptor.decrypt("", ""));
        } else if (dataBlock.opt(StringDecryptor.decrypt("", "")) instanceof JSONObject) {
            qualityMap = dataBlock.getJSONObject(StringDecryptor.decrypt("", ""));
        }
        if (qualityMap != null) {
            Iterator<String> keys = qualityMap.keys();
            String fallbackUrl = "";
            String fallbackLabel = "";
            int fallbackH = 0;
            while (keys.hasNext()) {
                String key2 = keys.next();
                JSONObject block2 = qualityMap.optJSONObject(key2);
                if (block2 != null) {
                    String url2 = block2.optString(StringDecryptor.decrypt("", ""));
                    if (TextUtils.isEmpty(url2) || !url2.contains(StringDecryptor.decrypt("", ""))) {
                        // Later matching blocks overwrite earlier ones, so the last such block in
                        // iteration order becomes the fallback.
                        if (!TextUtils.isEmpty(url2) && url2.contains(StringDecryptor.decrypt("", ""))) {
                            fallbackLabel = block2.optString(StringDecryptor.decrypt("", ""));
                            fallbackH = block2.optInt(StringDecryptor.decrypt("", ""));
                            fallbackUrl = url2;
                        }
                    } else {
                        String label = block2.optString(StringDecryptor.decrypt("", ""));
                        int h = block2.optInt(StringDecryptor.decrypt("", ""));
                        // vids is passed in as well, so PlaylistParser can read or add to the same
                        // list.
                        ArrayList<MediaItem> plist = PlaylistParser.parsePlaylist(context, 720, url2, vids);
                        if (plist != null) {
                            Iterator<MediaItem> it = plist.iterator();
                            while (it.hasNext()) {
                                MediaItem p = it.next();
                                // Variants with size 0 or less are dropped.
                                if (p.getSize() > 0) {
                                    MediaItem2 task2 = NetUtils.createDownloadTask(p.getUrl(), pageUrl, referer, p.getHeight(), h, label);
                                    if (p.getDuration() > 0.0d) {
                                        // Fractional durations are truncated, and non-positive
                                        // ones leave the task's duration unset.
                                        task2.setDuration((int) p.getDuration());
                                    }
                                    task2.setThumbnail(p.getThumbnail());
                                    vids.add(task2);
                                }
                            }
                        }
                        if (!vids.isEmpty()) {
                            break;
                        }
                    }
                }
            }
            if (vids.isEmpty() && !TextUtils.isEmpty(fallbackUrl)) {
                // The fallback is given a fixed height of 720 along with the stored height and
                // label.
                vids.add(NetUtils.createDownloadTask(fallbackUrl, pageUrl, referer, 720, fallbackH, fallbackLabel));
            }
        }
    }


    /**
     * Returns an empty list at once when the pattern finds no ID in extraPath. Each later source
     * is tried only if the earlier ones produced nothing.
     */
    public ArrayList<MediaItem2> extractVideos(Context context, String referer, String baseUrl, String html, String extraPath) {
        this.pageUrl = baseUrl;
        this.pageHtml = extraPath;
        this.referer = referer;
        ArrayList<MediaItem2> result = new ArrayList<>();
        Matcher idMatcher = Pattern.compile(StringDecryptor.decrypt("", "")).matcher(extraPath);
        if (idMatcher.find()) {
            this.matchedId = idMatcher.group();
            try {
                // The element's text must be a JSON object; otherwise the exception skips the
                // regex stage as well and goes straight to the network fallback.
                Element dataElement = Jsoup.parse(html).selectFirst(StringDecryptor.decrypt("", ""));
                if (dataElement != null) {
                    Object jsonData = findValueByKey(new JSONObject(dataElement.html()), StringDecryptor.decrypt("", ""));

                    // Proceeds only when the found value is an object that has the matched ID as a
                    // key.
                    if (jsonData instanceof JSONObject && ((JSONObject) jsonData).has(matchedId)) {
                        parseVideoBlock(context, ((JSONObject) jsonData).optJSONObject(matchedId), result);
                    }
                }
                if (result.isEmpty()) {
                    Matcher m2 = Pattern.compile(StringDecryptor.decrypt("", "")).matcher(html);
                    while (m2.find()) {
                        // Group 1 of each match must be valid JSON; a match that fails to parse
                        // ends the scan through the catch below.
                        JSONObject cObj = new JSONObject(m2.group(1));
                        if (cObj.has(StringDecryptor.decrypt("", ""))) {
                            parseVideoBlock(context, cObj.getJSONObject(StringDecryptor.decrypt("", "")), result);
                            if (!result.isEmpty()) {
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after both in-page sources come up empty, including when one of them threw.
            if (result.isEmpty()) {
                fetchFallbackVideo(context, result);
            }
        }
        return result;
    }
}
