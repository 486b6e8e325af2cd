/*
 * A lazily made singleton that maps a file path and a record's media state to a MIME type.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

/**
 * The MIME type of a downloaded file, from its extension, else from the record's media type.
 */
public class MimeTypes {
    private static MimeTypes instance;

    public static synchronized MimeTypes getInstance() {
        if (instance == null) {
            instance = new MimeTypes();
        }
        return instance;
    }

    public String getMimeType(Context context, String path, int state) {
        if (!TextUtils.isEmpty(path)) {
            int dot = path.lastIndexOf('.');
            // The dot must come after the last slash, so "/a.b/file" has no extension; the
            // extension is lowercased before lookup, so "clip.MP4" gives "video/mp4".
            if (dot >= 0 && dot > path.lastIndexOf('/')) {
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase());
                if (!TextUtils.isEmpty(mime)) {
                    return mime;
                }
            }
        }
        switch (state) {
            case 2:
                return "video/*";
            case 3:
                return "image/*";
            case 4:
                return "audio/*";
            default:
                return "*/*";
        }
    }
}
