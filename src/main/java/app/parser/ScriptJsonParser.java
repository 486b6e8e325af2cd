/*
 * Extracts a JSON block embedded in an HTML page and turns its stream entries into MediaItem2
 * downloads. parse pulls the block out with a pattern. parseJsonStreams tries a direct list of
 * source URLs first, and only when that leaves the list empty does it walk a nested playlist
 * object and expand an entry through PlaylistParser.
 */
package app.parser;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import app.download2.NetUtils;
import app.download2.PlaylistParser;
import app.model.MediaItem;
import app.model.MediaItem2;
import app.res.StringDecryptor;

public class ScriptJsonParser extends BaseParser {


    public ArrayList<MediaItem2> parse(Context context,String title, String referer, String html) {
        ArrayList<MediaItem2> list = new ArrayList<>();
        // DOTALL lets the pattern span line breaks inside the script. Only the first match is
        // used, and no match gives an empty list.
        Matcher matcher = Pattern.compile(StringDecryptor.decrypt(
                "",
                ""
        ), Pattern.DOTALL).matcher(html);
        if (matcher.find()) {
            String content = matcher.group(1);
            parseJsonStreams(context,title,referer,content,list);
        }
        return list;
    }


    /**
     * Appends to the caller's mediaItems. The fallback runs only when that list is empty, so a
     * list passed in non-empty skips it. Exceptions are logged and end the method, keeping
     * whatever was added.
     */
    public void parseJsonStreams(Context context,String title,String referer,String jsonString,ArrayList<MediaItem2> mediaItems) {
        try {
            JSONObject mainJson = new JSONObject(jsonString);

            int durationMs = 0;
            String track = "";

            // Duration and track are optional and stay 0 and empty without this object; a value of
            // 120 seconds becomes 120000 ms.
            JSONObject timeObj = mainJson.optJSONObject(StringDecryptor.decrypt("", ""));

            if (timeObj != null) {
                durationMs = timeObj.optInt(StringDecryptor.decrypt("", "")) * 1000;
                track = timeObj.optString(StringDecryptor.decrypt("", ""));
            }

            try {
                JSONObject jsObj = mainJson.getJSONObject(StringDecryptor.decrypt("", ""));
                JSONObject playerJson = jsObj.getJSONObject(StringDecryptor.decrypt("", ""));
                JSONArray sources  = playerJson.getJSONArray(StringDecryptor.decrypt("", ""));

                for(int i=0;i<sources.length();i++) {
                    JSONObject sourceJson = sources.getJSONObject(i);
                    String downloadUrl = sourceJson.optString(StringDecryptor.decrypt("", ""));

                    // Entries without a URL are skipped. The label, which falls back to a
                    // decrypted default, is turned into a height by MediaItem2.parseHeight.
                    if(!TextUtils.isEmpty(downloadUrl)) {
                        String label = sourceJson.optString(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
                        int quality = MediaItem2.parseHeight(label);

                        MediaItem2 mediaItem = NetUtils.createDownloadTask(downloadUrl, referer, title, quality,durationMs,track);
                        mediaItems.add(mediaItem);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if(!mediaItems.isEmpty()) return;

            // A missing level anywhere in this chain throws and ends the method through the outer
            // catch.
            JSONObject result = mainJson.getJSONObject(StringDecryptor.decrypt("", ""));
            JSONObject playlist = result.getJSONObject(StringDecryptor.decrypt("", ""));
            JSONObject source = playlist.getJSONObject(StringDecryptor.decrypt("", ""));
            JSONObject sourceJson = source.getJSONObject(StringDecryptor.decrypt("", ""));

            Iterator<String> keys = sourceJson.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                JSONObject track2 = sourceJson.getJSONObject(key);
                if(track2.has(StringDecryptor.decrypt("", ""))) {
                    String id = track2.getString(StringDecryptor.decrypt("", ""));
                    ArrayList<MediaItem> parsedStreams = PlaylistParser.parsePlaylist(context,720, id, mediaItems);

                    if(parsedStreams != null) {
                        for(MediaItem stream : parsedStreams) {
                            // Only streams with at least one segment become downloads. A stream's
                            // own positive duration is applied only when the JSON gave none.
                            if(stream.getSegmentCount() > 0) {
                                MediaItem2 mediaItem = NetUtils.createDownloadTask(stream.getUrl(),referer, title,stream.getQuality(),durationMs,track);
                                if(durationMs == 0) {
                                    if(stream.getDuration() > 0) mediaItem.setDuration((int)stream.getDuration());
                                }
                                mediaItem.setLabel(stream.getLabel());
                                mediaItems.add(mediaItem);
                            }
                        }
                    }
                }
                // Stops after the first key that leaves the list non-empty, so later keys are
                // never read.
                if(!mediaItems.isEmpty()) break;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
