/*
 * Checks an image URL against a block list that ConfigStore holds as a JSON array string, and
 * replaces that stored string on request. isAllowed rereads and reparses the list on every call.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;

public class BlockFilter {

    /**
     * Null or empty URLs are rejected. A URL that contains any non-empty list entry as a substring
     * is also rejected; for example, the entry "ads" blocks ".../ads/1.png".
     */
    public static boolean isAllowed(Context context, String imageUrl) {
        if (TextUtils.isEmpty(imageUrl))
            return false;
        // If reading or parsing the list fails, for example because the stored value is not a JSON
        // array, the error is printed and the URL is allowed.
        try {
            String content = ConfigStore.getInstance(context).getValue();
            JSONArray array = new JSONArray(content);
            for (int i = 0; i < array.length(); i++) {
                String value = array.getString(i);
                if (TextUtils.isEmpty(value))
                    continue;
                if (imageUrl.contains(value))
                    return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * setValue comes first so that save() serializes the new list. save() writes to storage only
     * when the serialized JSON differs from the last JSON it saw.
     */
    public static void updateBlockList(Context context, String content) {
        ConfigStore.getInstance(context).setValue(content);
        ConfigStore.getInstance(context).save(context);
    }
}
