/*
 * Extracts media items from an HTML page. parseHtmlItems reads duration, thumbnail and title into
 * instance fields, then finds a sources JSON array in the raw text by regex. A matching source
 * either becomes an item directly or, when flagged, names an API URL that fetchApiItems expands.
 * When nothing results, playlist sources with a known quality are expanded through PlaylistParser.
 * fetchApiItems reads the fields set by parseHtmlItems, so they must be set first, and one
 * instance shares this state across calls.
 */
package app.parser;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.download2.NetUtils;
import app.download2.PlaylistParser;
import app.download2.UrlRuleStore;
import org.jsoup.Jsoup;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.model.MediaItem;
import app.model.MediaItem2;
import app.net.HttpClient;
import app.res.StringDecryptor;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;

public class HtmlPageParser extends BaseParser {

    /**
     * The next three fields carry page metadata from parseHtmlItems into the items it and
     * fetchApiItems build. They are overwritten inside a try, so if extraction throws part-way,
     * values from an earlier call on this instance remain.
     */
    private String thumbnail = "";
    private String pageTitle = "";
    private int durationMs = 0;

    /**
     * Appends items from the JSON array served at url to out2. start marks where this fetch's
     * items begin, so any rollback removes only them and leaves earlier entries in place. Items
     * here take pageTitle directly, without the fallback to origin used for direct sources.
     */
    private void fetchApiItems( Context context, String url, String referer, ArrayList<MediaItem2> out2){
        int start = out2.size();
        HttpResponse execute = null;
        try {
            HttpRequest newBuilder = new HttpRequest.HttpRequestBuilder()
                    .url(url)
                    .header(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""))
                    .header(StringDecryptor.decrypt("", ""), UrlRuleStore.getUserAgent(context))
                    .header(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""))
                    .build();
            execute = HttpClient.getInstance()
                    .newCall(newBuilder)
                    .execute();
            if (execute.isSuccessful()){
                JSONArray array = new JSONArray(execute.body().string());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject itemObj = array.getJSONObject(i);
                    String link = itemObj.optString(StringDecryptor.decrypt("", ""));
                    if (!TextUtils.isEmpty(link)) {
                        // A missing label falls back to a decrypted default before parseQuality
                        // turns it into a number.
                        String lab = itemObj.optString(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
                        int quality = MediaItem2.parseQuality(lab);
                        MediaItem2 item = NetUtils.createDownloadTask(link, referer, pageTitle, quality, durationMs, thumbnail);
                        out2.add(item);
                    }
                }
            }
            // The size probe runs only when this fetch added at least one item, and it checks only
            // the first of them.
            if(out2.size() > start){
                // Check the first link of this fetch to read its size; a client error drops this fetch's results
                HttpRequest newBuilder2 = new HttpRequest.HttpRequestBuilder()
                        .url(out2.get(start).getUrl())
                        .get()
                        .header(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""))
                        .header(StringDecryptor.decrypt("", ""), UrlRuleStore.getUserAgent(context))
                        .build();
                HttpResponse execute2 = HttpClient.getInstance().newCall(newBuilder2).execute();
                if (execute2.isSuccessful()) {
                    // The header is read with a decrypted default. A non-numeric value makes
                    // parseLong throw, which the Throwable handler turns into dropping this
                    // fetch's items.
                    long parseInt2 = Long.parseLong(execute2.header(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "")));
                    if (parseInt2 > 0) {
                        out2.get(start).setFileSize(parseInt2);
                    }
                }else if(execute2.code() >= 400 && execute2.code() < 500){
                    this.errorMessage = StringDecryptor.decrypt("", "");
                    out2.subList(start, out2.size()).clear();
                }
                execute2.close();
            }
        } catch(Throwable th){
            th.printStackTrace();
            // Any failure trims back to start. For example, if start is 2 and three items were
            // added, the list is cut back to size 2.
            out2.subList(start, out2.size()).clear();
        } finally {
            // The first response is closed on every path, including after a failure.
            if (execute != null) execute.close();
        }
    }

    public ArrayList<MediaItem2> parseHtmlItems(Context context, String origin, String href, String text) {
        ArrayList<MediaItem2> out2 = new ArrayList<>();
        try {
            Document doc = Jsoup.parse(text);
            // Duration comes from one field, and a second field is tried only when the first
            // parses to 0.
            this.durationMs = parseDurationMs(context, extractField(context, doc, StringDecryptor.decrypt("", "")));
            if(this.durationMs == 0){
                this.durationMs = parseDurationMs(context, extractField(context, doc, StringDecryptor.decrypt("", "")));
            }
            // A non-null result supplies the thumbnail from one of its attributes; null falls back
            // to extractField.
            Node metaNode = doc.B0(StringDecryptor.decrypt("", ""));
            if (metaNode != null) {
                this.thumbnail = metaNode.attr(StringDecryptor.decrypt("", ""));
            } else {
                this.thumbnail = extractField(context, doc, StringDecryptor.decrypt("", ""));
            }
            this.pageTitle = extractField(context, doc, StringDecryptor.decrypt("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Direct and playlist items use the page title when present, otherwise origin.
        String title = !TextUtils.isEmpty(this.pageTitle) ? this.pageTitle : origin;
        // The regex runs on the raw text, so sources are still found even if the metadata step
        // above threw.
        Matcher matcher = Pattern.compile(StringDecryptor.decrypt("", "")).matcher(text);
        if (matcher.find()) {
            // The captured group plus a decrypted suffix is parsed as a JSON array; if that parse
            // fails, all sources are skipped via the catch.
            String sources = matcher.group(1) + StringDecryptor.decrypt("", "");
            try {
                JSONArray sourceArray = new JSONArray(sources);
                for (int i = 0; i < sourceArray.length(); i++) {
                    JSONObject sourceItem = sourceArray.getJSONObject(i);
                    // Sources whose type field differs from the decrypted value are ignored in
                    // this pass.
                    if (sourceItem.optString(StringDecryptor.decrypt("", ""), "").equals(StringDecryptor.decrypt("", ""))) {
                        String file = sourceItem.optString(StringDecryptor.decrypt("", ""));
                        boolean isFlag = sourceItem.optBoolean(StringDecryptor.decrypt("", ""));
                        // A flagged source's file is an endpoint returning further links; a
                        // relative one is made absolute with the host of href.
                        if(isFlag){
                            if(!file.startsWith(StringDecryptor.decrypt("", ""))){
                                file = (NetUtils.extractHost(href)) + file;
                            }
                            fetchApiItems(context, file, href, out2);
                        } else {
                            String label = sourceItem.optString(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
                            int quality = MediaItem2.parseQuality(label);
                            MediaItem2 item = NetUtils.createDownloadTask(file, href, title, quality, durationMs, thumbnail);
                            out2.add(item);
                        }
                    }
                }
                // This fallback runs only if the first pass produced nothing, which also covers
                // every API fetch having been rolled back.
                if(out2.isEmpty()){
                    // Fall back to expanding playlist sources with a known quality
                    String requestExtra = StringDecryptor.decrypt("", "");
                    String requestKey = StringDecryptor.decrypt("", "");
                    for (int i = 0; i < sourceArray.length(); i++) {
                        JSONObject sourceItem = sourceArray.getJSONObject(i);
                        int quality = MediaItem2.parseQuality(sourceItem.optString(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "")));
                        String type = sourceItem.optString(StringDecryptor.decrypt("", ""), "");
                        if(type.equals(StringDecryptor.decrypt("", "")) && quality > 0){
                            ArrayList<MediaItem> playlistItems = PlaylistParser.parsePlaylistDetailed(context, quality, sourceItem.optString(StringDecryptor.decrypt("", "")), out2, requestKey, UrlRuleStore.getUserAgent(context), requestExtra);
                            if(playlistItems != null){
                                for (MediaItem playlistItem : playlistItems) {
                                    // Playlist entries without a positive size are skipped, and
                                    // each kept item takes the entry's own title instead of the
                                    // page title.
                                    if(playlistItem.getSize() > 0){
                                        MediaItem2 item = NetUtils.createDownloadTask(playlistItem.getUrl(), href, title, playlistItem.getQuality(), durationMs, thumbnail);
                                        item.setTitle(playlistItem.getTitle());
                                        out2.add(item);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Every returned item gets the stored user agent, including those added by fetchApiItems.
        for(int i=0; i<out2.size(); i++){
            out2.get(i).setUserAgent(UrlRuleStore
                    .getUserAgent(context));
        }
        return out2;
    }

}
