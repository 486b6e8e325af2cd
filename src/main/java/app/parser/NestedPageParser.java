/*
 * Follows links from a page to reach player pages and parses those with the inherited
 * BaseParser2.parseItems. parseItems sets the rootUrl and origin fields, then scans selected
 * elements and follows only the first usable link. A link with the expected prefix names a listing
 * page, which fetchListItems walks, passing each supported item link to fetchPlayerItems. A link
 * matching the embed pattern goes to fetchEntries. fetchPlayerItems depends on the fields
 * parseItems sets, so it must run after them.
 */
package app.parser;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import app.download2.AppConfig;
import app.download2.UrlRuleStore;
import org.jsoup.Jsoup;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.log.AppLogger;
import app.model.MediaItem2;
import app.net.HttpClient;
import app.res.StringDecryptor;
import app.support.SupportChecker;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

public class NestedPageParser extends BaseParser2 {

    private String rootUrl;
    private String origin;

    /**
     * Calls super.parseItems rather than this.parseItems, which would start link-following again
     * on the player page. rootUrl fills the origin argument and the stored page URL fills the href
     * argument.
     */
    private ArrayList<MediaItem2> fetchPlayerItems(Context context, String href2){
        ArrayList<MediaItem2> out = new ArrayList<MediaItem2>();
        try {
            String value = UrlRuleStore.getSettingValue(context);
            HttpRequest newBuilder = new HttpRequest.HttpRequestBuilder()
                    .url(href2)
                    .header(AppConfig.getSettingHeader(context), value)
                    .build();
            HttpResponse execute = HttpClient.getInstance().newCall(newBuilder).execute();
            if (execute.isSuccessful()) {
                String value1 = execute.body().string();
                out.addAll(super.parseItems(context, this.rootUrl, this.origin, value1));
            }
            execute.close();
            // Every parsed item's referer becomes the player page URL, replacing whatever the
            // parser set.
            for(int i=0; i<out.size(); i++){
                out.get(i).setReferer(href2);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Requests the listing page without extra headers and visits matching elements in document
     * order. Each fetchPlayerItems call catches its own errors, so one failing player page does
     * not stop the rest.
     */
    private ArrayList<MediaItem2> fetchListItems(Context context, String href) {
        ArrayList<MediaItem2> items = new ArrayList<>();
        HttpResponse execute = null;
        try {
            execute = HttpClient.getInstance()
                    .newCall(new HttpRequest.HttpRequestBuilder()
                            .url(href)
                            .build()
                    )
                    .execute();
            if (execute.isSuccessful()){
                Document parse = Jsoup.parse(execute.body().string());
                Iterator<Element> it = parse.getElementsByAttributeValue(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "")).iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    Node itemElement = it.next();
                    if (itemElement != null && itemElement.hasAttr(StringDecryptor.decrypt("", ""))) {
                        String itemHref = itemElement.attr(StringDecryptor.decrypt("", ""));
                        // Links that are empty or rejected by SupportChecker are skipped without a
                        // request.
                        if (!TextUtils.isEmpty(itemHref) && SupportChecker.isSupportedUrl(context, itemHref)) {
                            items.addAll(fetchPlayerItems(context, itemHref));
                        }
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (execute != null) execute.close();
        }
        return items;
    }

    @Override
    public ArrayList<MediaItem2> parseItems(Context context, String origin, String href, String body) {
        ArrayList<MediaItem2> items = new ArrayList<>();
        // The origin field receives href, not the origin parameter; fetchPlayerItems later passes
        // it on as the href argument.
        this.origin = href;
        try {
            Document doc = Jsoup.parse(body);
            // rootUrl comes from a page field and falls back to the origin parameter when that
            // field is empty.
            String home = extractField(context, doc, StringDecryptor.decrypt("", ""));
            if (!TextUtils.isEmpty(home)) {
                this.rootUrl = home;
            } else {
                this.rootUrl = origin;
            }
            Iterator<Element> it = doc.select((StringDecryptor.decrypt("", ""))).iterator();
            while (it.hasNext()) {
                Node element = it.next();
                if (element != null && element.hasAttr(StringDecryptor.decrypt("", ""))) {
                    String href2 = element.attr((StringDecryptor.decrypt("", "")));
                    // The prefix check wins over the embed pattern; a link failing both leaves the
                    // loop scanning the next element.
                    if (!TextUtils.isEmpty(href2) && href2.startsWith(StringDecryptor.decrypt("", ""))) {
                        items = fetchListItems(context, href2);
                        break;
                    } else {
                        if (!TextUtils.isEmpty(href2) && href2.matches(AppConfig.getEmbedPattern(context))) {
                            // fetchEntries receives the caller's original origin and href
                            // alongside the matched link.
                            items = fetchEntries(context, origin, href, href2);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Besides the stack trace, the failure is reported through AppLogger, and the items
            // gathered so far are returned.
            AppLogger.getInstance().logException(context, e);
        }
        return items;
    }

}
