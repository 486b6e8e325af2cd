/*
 * Turns a JSON array of encoded entries into at most one downloadable media item. Each entry's
 * field goes through a chain of replacements and a split. The first part is Base64-decoded into a
 * path, prefixed with the page host when needed, and an optional second decoded part is appended.
 * Only the last entry's URL survives the loop. That URL is then requested, and an item is built
 * from the response only when it succeeds and its content type has the expected prefix.
 */
package app.parser;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.download2.AppConfig;
import app.download2.NetUtils;
import app.download2.UrlRuleStore;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.model.MediaItem2;
import app.net.HttpClient;
import app.res.StringDecryptor;
import org.json.JSONArray;

public class Base64UrlParser extends BaseParser {

    /**
     * Returns the first regex match in str wrapped between the AppConfig URL prefix and a
     * decrypted suffix. It returns "" when nothing matches, the match is empty, or anything
     * throws.
     */
    private String resolveMatchedUrl(Context context, String str){
        String findHref = "";
        try{
            Pattern compile = Pattern.compile(StringDecryptor.decrypt("", ""));
            Matcher matcher = compile.matcher(str);
            if(matcher.find()){
                String group = matcher.group(0);
                if(!TextUtils.isEmpty(group)){
                    findHref = AppConfig.getUrlPrefix(context) + group + StringDecryptor.decrypt("", "");
                }
            }
        } catch(Exception e){
            e.printStackTrace();
            return findHref;
        }
        return findHref;
    }

    public ArrayList<MediaItem2> parseEncodedItems(Context context, String origin, String href, String text) {
        ArrayList<MediaItem2> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(text);
            String finalUrl = "";
            // finalUrl is overwritten on every pass, so earlier entries only matter if decoding
            // them throws, which aborts the whole loop through the outer catch before any request
            // is made.
            for(int i=0; i < array.length(); i++){
                String encoded = array.getJSONObject(i).optString(StringDecryptor.decrypt("", ""));
                String[] split = encoded.replace(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""))
                        .replace(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""))
                        .replace(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""))
                        .replace(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""))
                        .replace(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""))
                        .split(StringDecryptor.decrypt("", ""));
                // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException,
                // handled by the outer catch.
                byte[] decode = Base64.decode(split[0], 0);
                String iPath = new String(decode, StandardCharsets.UTF_8);
                // A decoded path without the expected prefix is treated as relative and gets the
                // host of href put in front.
                if(!iPath.startsWith(StringDecryptor.decrypt("", ""))){
                    iPath = (NetUtils.extractHost(href)) + iPath;
                }
                // Only a split with a second part adds anything; it is joined to the path with a
                // decrypted separator.
                if(split.length > 1){
                    byte[] decode2 = Base64.decode(split[1], 0);
                    String value = new String(decode2, StandardCharsets.UTF_8);
                    String host = iPath + StringDecryptor.decrypt("", "") + value;
                    iPath = host;
                }
                finalUrl = iPath;
            }
            // With an empty finalUrl no request is made and the list stays empty.
            if(!TextUtils.isEmpty(finalUrl)){
                // The label is taken from the URL before any redirect, not from the final one.
                String label = resolveMatchedUrl(context, finalUrl);
                HttpRequest newBuilder = new HttpRequest.HttpRequestBuilder()
                        .url(finalUrl)
                        .header(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""))
                        .header(StringDecryptor.decrypt("", ""), UrlRuleStore.getUserAgent(context))
                        .build();
                HttpResponse execute = HttpClient.getInstance().newCall(newBuilder).execute();
                if (execute.isSuccessful()) {
                    String contentType = execute.header(StringDecryptor.decrypt("", ""));
                    if (!TextUtils.isEmpty(contentType) && contentType.startsWith(StringDecryptor.decrypt("", ""))) {
                        // Prefer the final URL after redirects
                        String realUrl = execute.request().url().toString();
                        // This keeps finalUrl when no redirect URL is reported or it is unchanged;
                        // a different URL reported after redirects replaces it.
                        if (TextUtils.isEmpty(realUrl) || realUrl.equals(finalUrl)) {
                            realUrl = finalUrl;
                        }
                        // In HtmlPageParser the same slots carry quality, duration and thumbnail,
                        // so here quality is fixed at 720, duration at 0, and the label fills the
                        // last slot.
                        MediaItem2 item = NetUtils.createDownloadTask(realUrl, href, origin, 720, 0, label);
                        // Only a positive total is stored, so an unknown size leaves the item's
                        // default.
                        long parseRangeTotal = NetUtils.parseRangeTotal(execute);
                        if (parseRangeTotal > 0) {
                            item.setFileSize(parseRangeTotal);
                        }
                        item.setUserAgent(UrlRuleStore.getUserAgent(context));
                        items.add(item);
                    }
                }
                execute.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

}
