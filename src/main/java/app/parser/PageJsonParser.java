/*
 * Extracts downloadable media entries from JSON embedded in a page. parse tests the html for
 * marker strings in a fixed order, derives an id string from it, and passes the separate json text
 * to collectLinks or collectFromJson; these find JSON blocks by regex, keep the ones whose id and
 * the derived id match by substring, and hand them to addFromObject and addStreams, which append
 * MediaItem2 entries to one list shared across the call. The pageUrl field set by parse is read
 * while items are built, so parse must run before the helpers. Failures are printed and swallowed,
 * leaving whatever was gathered.
 */
package app.parser;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import app.download2.NetUtils;
import app.model.MediaItem2;
import app.res.StringDecryptor;

/**
 * 页面中通过 JSON 嵌入的视频数据解析器
 */
public class PageJsonParser {

    /**
     * Set at the start of each parse call and read by addStreams and addFromObject; null until
     * parse has run on this instance.
     */
    private String pageUrl;

    // 在 JSON 树中递归查找 key 所在的父对象
    private Object findJsonValue(Object data, String key) {
        // Depth-first search that returns the object directly holding key, not its value, or null
        // when nothing matches or a read throws. Each key is compared before its value is
        // searched, but an earlier key's whole subtree is searched before later keys are compared,
        // so for {"x":{"k":1},"k":2} iterated x then k the result is {"k":1}. Arrays are scanned
        // in index order.
        try {
            if (data instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) data;
                Iterator<String> keys = jsonObject.keys();

                while (keys.hasNext()) {
                    String currentKey = keys.next();
                    if (TextUtils.equals(currentKey, key)) {
                        return jsonObject;
                    }

                    Object result = findJsonValue(jsonObject.get(currentKey), key);
                    if (result != null) return result;
                }
            } else if (data instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) data;
                for (int i = 0; i < jsonArray.length(); i++) {
                    Object result = findJsonValue(jsonArray.get(i), key);
                    if (result != null) return result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns an empty string when input is empty or the pattern finds nothing, and callers treat
     * that as no URL. After one substring replacement, group 2 of the first match is taken and
     * another substring is removed from it.
     */
    public static String extractName(String input) {
        if (!TextUtils.isEmpty(input)) {
            input = input.replace(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
            Pattern pattern = Pattern.compile(StringDecryptor.decrypt("", ""));
            Matcher matcher = pattern.matcher(input);
            if (matcher.find()) {
                return matcher.group(2).replace(StringDecryptor.decrypt("", ""), "");
            }
        }
        return "";
    }

    /**
     * Returns 0 for null or unmatched text, because the matcher call on null throws into the
     * catch. Group 2 is multiplied by 60 before group 4 is added, so it counts as minutes despite
     * its name: group 2 = 2 and group 4 = 5.5 give (2*60 + 5.5)*1000 = 125500. An absent group
     * adds nothing, the int cast drops fractions of a millisecond, and a value too large for int
     * saturates at Integer.MAX_VALUE.
     */
    public static int parseDurationMs(String time) {
        int durationMs = 0;
        try {
            Pattern pattern = Pattern.compile(StringDecryptor.decrypt("", ""));
            Matcher matcher = pattern.matcher(time);

            if (matcher.find()) {
                int hours = 0;
                double seconds = 0;

                String hoursStr = matcher.group(2);
                if (hoursStr != null) {
                    hours = Integer.parseInt(hoursStr);
                }

                String secondsStr = matcher.group(4);
                if (secondsStr != null) {
                    seconds = Double.parseDouble(secondsStr);
                }

                durationMs = (int) ((hours * 60 + seconds) * 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return durationMs;
    }

    // 目前不做任何处理
    private void handleEmpty() {
    }

    /**
     * Scans html, which parse supplies from its json argument, in two passes and adds each
     * matching entry through addFromObject. Both passes share one try, so an unparsable array in
     * the first pass also skips the second, and an error inside the second loop ends that loop.
     */
    private void collectLinks(String temp, String html, ArrayList<MediaItem2> list) {
        try {
            Pattern arrayPattern = Pattern.compile(StringDecryptor.decrypt("", ""));
            Matcher arrayMatcher = arrayPattern.matcher(html);

            if (arrayMatcher.find()) {
                String arrayJson = arrayMatcher.group(1);
                JSONArray items = new JSONArray(arrayJson);
                for (int itemIndex = 0; itemIndex < items.length(); itemIndex++) {
                    try {
                        // Each array item is descended three levels; the per-item try skips a
                        // malformed item without losing the rest.
                        JSONObject entry = items.getJSONObject(itemIndex)
                                .getJSONObject(StringDecryptor.decrypt("", ""))
                                .getJSONObject(StringDecryptor.decrypt("", ""))
                                .getJSONObject(StringDecryptor.decrypt("", ""));

                        String matchValue = entry.optString(StringDecryptor.decrypt("", ""));

                        // The entry's value must contain temp as a substring; an empty value never
                        // matches.
                        if (!TextUtils.isEmpty(matchValue) && matchValue.contains(temp)) {
                            addFromObject(entry, list);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Unlike the first pass, every match is used, and objects lacking the marker key are
            // skipped before the four-level descent.
            Pattern objectPattern = Pattern.compile(StringDecryptor.decrypt("", ""));
            Matcher objectMatcher = objectPattern.matcher(html);

            while (objectMatcher.find()) {
                String objectJson = objectMatcher.group(1);

                JSONObject wrapper = new JSONObject(objectJson);

                if (wrapper.has(StringDecryptor.decrypt("", ""))) {

                    JSONObject entry = wrapper
                            .getJSONObject(StringDecryptor.decrypt("", ""))
                            .getJSONObject(StringDecryptor.decrypt("", ""))
                            .getJSONObject(StringDecryptor.decrypt("", ""))
                            .getJSONObject(StringDecryptor.decrypt("", ""));

                    String matchValue = entry.optString(StringDecryptor.decrypt("", ""));

                    if (!TextUtils.isEmpty(matchValue) && matchValue.contains(temp)) {
                        addFromObject(entry, list);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (list.isEmpty()) {
            String cookieString = CookieManager.getInstance().getCookie(StringDecryptor.decrypt("", ""));
            if (!TextUtils.isEmpty(cookieString) && cookieString.contains(StringDecryptor.decrypt("", ""))) {
            } else {
                handleEmpty();
            }
        }
    }

    /**
     * For every regex match in html, parses group 1 and processes the section whose non-empty id
     * occurs inside temp, the reverse direction of the check in collectLinks. Because the list is
     * shared across matches, once it holds items later sections add only through step 1.1; file
     * names are then filled from a second regex scan.
     */
    private void collectFromJson(String temp, String html, ArrayList<MediaItem2> list) {
        try {
            Pattern jsonPattern = Pattern.compile(StringDecryptor.decrypt("", ""));
            Matcher jsonMatcher = jsonPattern.matcher(html);

            while (jsonMatcher.find()) {
                String jsonText = jsonMatcher.group(1);
                JSONObject wrapper = new JSONObject(jsonText);

                if (wrapper.has(StringDecryptor.decrypt("", ""))) {
                    JSONObject section = wrapper.getJSONObject(StringDecryptor.decrypt("", ""));
                    String sectionId = section.optString(StringDecryptor.decrypt("", ""));
                    if (!TextUtils.isEmpty(sectionId)) {

                        if (temp.contains(sectionId)) {
                            // 1.1
                            Object streamsRoot = findJsonValue(section, StringDecryptor.decrypt("", ""));
                            // findJsonValue yields the object holding the key, which is the shape
                            // addStreams reads its fields from.
                            if (streamsRoot instanceof JSONObject) {
                                addStreams((JSONObject) streamsRoot, list);
                            }

                            // 1.2
                            if (list.isEmpty()) {
                                // Runs only while no item exists, as a fallback when step 1.1
                                // found nothing. A missing key here throws and ends the whole
                                // match loop through the outer catch.
                                Object wT22 = findJsonValue(section, StringDecryptor.decrypt("", ""));
                                if (wT22 instanceof JSONObject) {
                                    JSONObject wT23 = (JSONObject) wT22;
                                    JSONObject wT24 = wT23.getJSONObject(StringDecryptor.decrypt("", ""));
                                    JSONArray wT25 = wT24.getJSONArray(StringDecryptor.decrypt("", ""));
                                    String downloadUrl1 = wT25.getJSONObject(0).getString(StringDecryptor.decrypt("", ""));

                                    // The first element's string feeds both the duration and,
                                    // through extractName, the URL of the kind-4 item labelled 10.
                                    int mDuration = parseDurationMs(downloadUrl1);
                                    String downloadUrl = extractName(downloadUrl1);
                                    if (!TextUtils.isEmpty(downloadUrl)) {
                                        MediaItem2 task1 = NetUtils.createDownloadTask(downloadUrl, pageUrl, "", 10, mDuration, "");
                                        task1.setType(4);
                                        task1.setMimeType(StringDecryptor.decrypt("", ""));
                                        list.add(task1);
                                    }

                                    JSONArray wT28 = wT24.getJSONArray(StringDecryptor.decrypt("", ""));
                                    for (int m = 0; m < wT28.length(); m++) {
                                        JSONObject entry = wT28.getJSONObject(m);

                                        String link = entry.optString(StringDecryptor.decrypt("", ""));

                                        // Only links with the required prefix become tasks; the
                                        // nested label chooses between 720 and 480, and all share
                                        // the duration found above.
                                        if (link.startsWith(StringDecryptor.decrypt("", ""))) {

                                            JSONObject nested = wT28.getJSONObject(m).getJSONObject(StringDecryptor.decrypt("", ""));
                                            String qualityLabel = nested.getString(StringDecryptor.decrypt("", ""));

                                            if (qualityLabel.equals(StringDecryptor.decrypt("", "")) ) {
                                                list.add(NetUtils.createDownloadTask(link, pageUrl, "", 720, mDuration, ""));
                                            } else {
                                                list.add(NetUtils.createDownloadTask(link, pageUrl, "", 480, mDuration, ""));
                                            }
                                        }
                                    }
                                }
                            }

                            // 1.3
                            if (!list.isEmpty() && TextUtils.isEmpty(list.get(0).getThumbnail())) {
                                // Only the first item is checked: if it has a thumbnail the step
                                // is skipped, otherwise every item, including those from earlier
                                // sections, gets the same thumbnail string.
                                Object wT201 = findJsonValue(section, StringDecryptor.decrypt("", ""));
                                if (wT201 instanceof JSONObject) {
                                    JSONObject wT202 = (JSONObject) wT201;
                                    JSONObject wT203 = wT202.getJSONObject(StringDecryptor.decrypt("", ""));
                                    JSONObject wT2011 = wT203.getJSONObject(StringDecryptor.decrypt("", ""));
                                    String encodedUrl = wT2011.getString(StringDecryptor.decrypt("", ""));
                                    for (int k = 0; k < list.size(); k++) {
                                        list.get(k).setThumbnail(encodedUrl);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The first item's file name is checked once before the scan, so each matching block
        // overwrites the name on all items and the last match wins.
        if (!list.isEmpty() && TextUtils.isEmpty(list.get(0).getFileName())) {
            try {
                Pattern extraPattern = Pattern.compile(StringDecryptor.decrypt("", ""));
                Matcher extraMatcher = extraPattern.matcher(html);

                while (extraMatcher.find()) {
                    String extraJson = StringDecryptor.decrypt("", "") + extraMatcher.group(1);
                    JSONObject extraRoot = new JSONObject(extraJson);
                    if (extraRoot.has(StringDecryptor.decrypt("", ""))) {
                        String extraId = extraRoot.optString(StringDecryptor.decrypt("", ""));
                        if (!TextUtils.isEmpty(extraId) && temp.contains(extraId)) {
                            if (extraRoot.has(StringDecryptor.decrypt("", ""))
                                    && extraRoot.has(StringDecryptor.decrypt("", ""))) {
                                JSONObject extraObject = extraRoot.getJSONObject(StringDecryptor.decrypt("", ""));
                                String fileName = extraObject.getString(StringDecryptor.decrypt("", ""));
                                for (int k = 0; k < list.size(); k++) {
                                    list.get(k).setFileName(fileName);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 尝试将 JSON 中的某个对象转换为视频流结构，并生成 MediaItem2 列表
    private void addFromObject(JSONObject object, ArrayList<MediaItem2> list) {
        // Finds the stream container wT201 along one of three paths: through a nested object when
        // the first key maps to an object, or else through the first array element, which either
        // holds a key leading to a short or long chain, or a container object. Any missing step
        // throws and ends work on this object, keeping items already added.
        try {
            JSONObject wT201 = null;
            if (object.has(StringDecryptor.decrypt("", ""))
                    && object.get(StringDecryptor.decrypt("", "")) instanceof JSONObject) {
                wT201 = object.getJSONObject(StringDecryptor.decrypt("", ""));
                JSONArray wT203 = wT201.getJSONArray(StringDecryptor.decrypt("", ""));
                JSONObject wT204 = wT203.getJSONObject(0);
                JSONObject wT202 = wT204.getJSONObject(StringDecryptor.decrypt("", ""));
                wT201 = wT202.getJSONObject(StringDecryptor.decrypt("", ""));
            } else {
                JSONArray wT205 = object.getJSONArray(StringDecryptor.decrypt("", ""));
                JSONObject wT206 = wT205.getJSONObject(0);
                if (wT206.has(StringDecryptor.decrypt("", ""))) {
                    wT201 = wT206.getJSONObject(StringDecryptor.decrypt("", ""));
                    if (wT201.has(StringDecryptor.decrypt("", ""))) {
                        wT201 = wT201.getJSONObject(StringDecryptor.decrypt("", ""));
                    } else {
                        JSONObject wT1112 = wT201.getJSONObject(StringDecryptor.decrypt("",""));
                        JSONObject wT1113 = wT1112.getJSONObject(StringDecryptor.decrypt("", ""));
                        JSONObject wT1114 = wT1113.getJSONObject(StringDecryptor.decrypt("", ""));
                        JSONArray wT1115 = wT1114.getJSONArray(StringDecryptor.decrypt("", ""));
                        JSONObject wT1116 = wT1115.getJSONObject(0);
                        JSONObject wT1117 = wT1116.getJSONObject(StringDecryptor.decrypt("", ""));
                        wT201 = wT1117.getJSONObject(StringDecryptor.decrypt("", ""));
                    }
                } else {
                    JSONObject container = wT206.getJSONObject(StringDecryptor.decrypt("", ""));
                    wT201 = container.getJSONObject(StringDecryptor.decrypt("", ""));
                }
            }

            // A type equal to the expected value gives one bare item carrying only a URL and type
            // 3; any other type goes through addStreams.
            if (wT201.has(StringDecryptor.decrypt("", ""))) {
                JSONObject wT2011 = wT201.getJSONObject(StringDecryptor.decrypt("", ""));
                String streamType = wT2011.optString(StringDecryptor.decrypt("", ""));
                if (TextUtils.equals(streamType, StringDecryptor.decrypt("", ""))) {
                    MediaItem2 task = new MediaItem2();
                    JSONObject streamObject = wT2011.getJSONObject(StringDecryptor.decrypt("", ""));
                    String streamValue = streamObject.getString(StringDecryptor.decrypt("", ""));
                    task.setUrl(streamValue);
                    task.setType(3);
                    list.add(task);
                } else {
                    addStreams(wT2011, list);
                }

                // 2
                if (list.isEmpty()) {
                    // Step 2 runs only while the shared list is still empty, including items from
                    // earlier calls, so it fires only when nothing has been collected yet.
                    if (wT2011.has(StringDecryptor.decrypt("", ""))) {
                        JSONObject fallbackObject = wT2011.getJSONObject(StringDecryptor.decrypt("", ""));
                        String fallbackUrl = fallbackObject.optString(StringDecryptor.decrypt("", ""));
                        if (!TextUtils.isEmpty(fallbackUrl)) {
                            MediaItem2 task = new MediaItem2();
                            task.setUrl(fallbackUrl);
                            task.setType(3);
                            list.add(task);
                        }
                    }
                }
            } else if (wT201.has(StringDecryptor.decrypt("", ""))) {
                // Otherwise an item list is scanned, and only entries whose non-empty id appears
                // in pageUrl and whose type matches go to addStreams.
                JSONObject wT2016 = wT201.getJSONObject(StringDecryptor.decrypt("", ""));
                JSONArray itemsArray = wT2016.getJSONArray(StringDecryptor.decrypt("", ""));
                for (int m = 0; m < itemsArray.length(); m++) {
                    JSONObject wT207 = itemsArray.getJSONObject(m);
                    JSONObject wT2071 = wT207.getJSONObject(StringDecryptor.decrypt("", ""));
                    String itemId = wT2071.getString(StringDecryptor.decrypt("", ""));

                    if (!TextUtils.isEmpty(itemId) && pageUrl.contains(itemId)) {
                        String typeValue = wT2071.optString(StringDecryptor.decrypt("", ""));
                        if (TextUtils.equals(typeValue, StringDecryptor.decrypt("", ""))) {
                            addStreams(wT2071, list);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds up to three items from one stream object, all sharing the duration parsed from its text
     * field: a 720 task and a 480 task from two URL keys carrying the required prefix, then a
     * kind-4 task labelled 10 with a set MIME type from extractName of the text. A null root adds
     * nothing. Example: both URLs present and extractName empty give two items, 720 then 480.
     */
    public void addStreams(JSONObject root, ArrayList<MediaItem2> list) {
        if (root != null) {
            String sourceText = root.optString(StringDecryptor.decrypt("", ""));

            int mDuration = parseDurationMs(sourceText);

            String downloadUrl = root.optString(StringDecryptor.decrypt("", ""));
            if (!TextUtils.isEmpty(downloadUrl) && downloadUrl.startsWith(StringDecryptor.decrypt("", ""))) {
                list.add(NetUtils.createDownloadTask(downloadUrl, pageUrl, "", 720, mDuration, ""));
            }

            downloadUrl = root.optString(StringDecryptor.decrypt("", ""));
            if (!TextUtils.isEmpty(downloadUrl) && downloadUrl.startsWith(StringDecryptor.decrypt("", ""))) {
                list.add(NetUtils.createDownloadTask(downloadUrl, pageUrl, "", 480, mDuration, ""));
            }

            downloadUrl = extractName(sourceText);
            if (!TextUtils.isEmpty(downloadUrl)) {
                MediaItem2 task1 = NetUtils.createDownloadTask(downloadUrl, pageUrl, "", 10, mDuration, "");
                task1.setType(4);
                task1.setMimeType(StringDecryptor.decrypt("", ""));
                list.add(task1);
            }
        }
    }


    /**
     * html must be non-null, since its contains checks run outside any try. The first marker found
     * picks the branch, so their order matters; html decides the branch and id, while json is what
     * gets parsed.
     */
    public ArrayList<MediaItem2> parse(Context context, String html, String pageUrl, String json, String md5) {
        ArrayList<MediaItem2> list = new ArrayList<>();
        this.pageUrl = pageUrl;

        if (html.contains(StringDecryptor.decrypt("", ""))) {
            handleEmpty();
        } else if (html.contains(StringDecryptor.decrypt("", ""))) {
            Pattern idPattern = Pattern.compile(StringDecryptor.decrypt("", ""));
            Matcher idMatcher = idPattern.matcher(html);
            if (idMatcher.find()) {
                String temp = idMatcher.group(1);
                collectLinks(temp, json, list);
            }
        } else if (html.contains(StringDecryptor.decrypt("", ""))) {
            int idx = html.indexOf(StringDecryptor.decrypt("", ""));
            // temp runs from the first marker to the next hit of a second marker searched from 15
            // characters after it, or to the end of html. Example: marker at 100 and the next hit
            // at 140 give html[100,140), marker included.
            int end = html.indexOf(StringDecryptor.decrypt("", ""), idx + 15);
            String temp = (end < 0) ? html.substring(idx) : html.substring(idx, end);
            collectLinks(temp, json, list);
        } else if (html.contains(StringDecryptor.decrypt("", ""))) {
            // Here and in the final branch the whole html is passed as temp, so a section id
            // matches if it appears anywhere in the page.
            collectFromJson(html, json, list);
        } else if (html.contains(StringDecryptor.decrypt("", ""))) {
            Pattern pattern = Pattern.compile(StringDecryptor.decrypt("", ""));
            Matcher matcher = pattern.matcher(html);
            if (matcher.find()) {
                String temp = matcher.group(1);
                collectLinks(temp, json, list);
            }
        } else {
            collectFromJson(html, json, list);
        }

        // The bare items built in addFromObject get their page URL only here.
        for (MediaItem2 task : list) {
            task.setPageUrl(pageUrl);
            task.setMd5(md5);
        }

        return list;
    }
}
