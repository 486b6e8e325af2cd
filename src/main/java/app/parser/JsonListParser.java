/*
 * Converts a nested JSON response into download tasks, one for each non-null track of each match.
 * The links built for a match are remembered in the static cache under that match's code. The
 * returned list holds only items whose code appears in href, or every item when none do. A parse
 * error stops the loop and keeps whatever items were built before it.
 */
package app.parser;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import app.download2.NetUtils;
import app.model.MediaItem2;
import app.res.StringDecryptor;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsonListParser extends BaseParser {

    // Links remembered per code; refreshed when fewer are stored than the current list holds
    public static HashMap<String, ArrayList<String>> cache = new HashMap<String, ArrayList<String>>();

    /**
     * Each match yields a code and a track array. Each track's type field picks the link parser
     * and the task kind, and each item is added to the full list and, when its code is in href, to
     * the narrowed list.
     */
    public ArrayList<MediaItem2> parseJsonItems(Context context, String origin, String href, String text) {
        ArrayList<MediaItem2> out = new ArrayList<>();
        ArrayList<MediaItem2> out2 = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(text);
            JSONObject body = obj.getJSONObject(StringDecryptor.decrypt("", ""));
            JSONObject data = body.getJSONObject(StringDecryptor.decrypt("", ""));
            JSONArray matches = data.getJSONArray(StringDecryptor.decrypt("", ""));
            for (int i = 0; i < matches.length(); i++) {
                JSONObject match = matches.getJSONObject(i).getJSONObject(StringDecryptor.decrypt("", ""));
                JSONArray tracks = match.getJSONArray(StringDecryptor.decrypt("", ""));
                JSONObject tracksObj = match.getJSONObject(StringDecryptor.decrypt("", ""));
                String code = tracksObj.getString(StringDecryptor.decrypt("", ""));
                if (cache == null) {
                    cache = new HashMap<String, ArrayList<String>>();
                }
                ArrayList<String> lines = cache.get(code);
                boolean isCached = true;
                // A stored list is rebuilt when missing or shorter than the current track array.
                // With 3 stored and 5 tracks it is rebuilt; with 5 stored and 3 tracks it is kept
                // unchanged.
                if (lines == null || lines.size() < tracks.length()) {
                    isCached = false;
                    lines = new ArrayList<String>();
                }
                for (int j=0; j <tracks.length(); j++) {
                    JSONObject track = tracks.optJSONObject(j);
                    if(track != null){
                        // A type value of 2 selects parseFirstItemAlt and task kind 2; any other
                        // value selects parseFirstItem and kind 3.
                        boolean flag = track.getInt(StringDecryptor.decrypt("", "")) == 2;
                        String link;
                        if(flag){
                            link = SearchResultParser.parseFirstItemAlt(track);
                        }else{
                            link = SearchResultParser.parseFirstItem(track);
                        }
                        if(!isCached){
                            if(lines == null){
                                lines = new ArrayList<String>();
                            }
                            lines.add(link);
                        }
                        MediaItem2 item;
                        if(flag){
                            item = NetUtils.createTask(link, href, 2, StringDecryptor.decrypt("", ""), origin);
                        }else{
                            item = NetUtils.createTask(link, href, 3, StringDecryptor.decrypt("", ""), origin);
                        }
                        if(href.contains(code)){
                            out.add(item);
                        }
                        out2.add(item);
                    }
                }
                // Only rebuilt lists are stored. Null tracks add no link, so with 4 tracks and one
                // null the stored list holds 3, and the next call rebuilds it again.
                if(!isCached){
                    cache.put(code, lines);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        // When no code matched href, all items are returned instead of an empty list.
        if(out.isEmpty()){
            return out2;
        }
        return out;
    }

}
