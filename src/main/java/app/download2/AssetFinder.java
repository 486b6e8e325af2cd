/*
 * Locates one file among the app's root assets and returns its content as read through
 * NativeDecoder, or an empty string when nothing matches. The public entry points differ only in
 * the suffix list they build, and each passes it to readAssetBySuffixes. That method asks
 * findAssetBySuffix for a file name and reads the file only when a name comes back. The name tests
 * run in a fixed order: a file is skipped if it contains the exclusion text, kept only if it
 * contains both required texts, and then accepted on its first matching suffix.
 */
package app.download2;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import app.crypto.NativeDecoder;
import app.res.StringDecryptor;

public class AssetFinder {
    /**
     * Returns an empty string without calling the decoder when no asset name matches.
     */
    private static String readAssetBySuffixes(Context context, String[] suffixes) {
        AssetManager assets = context.getAssets();
        String fileName = findAssetBySuffix(assets, suffixes);
        if (!TextUtils.isEmpty(fileName)) {
            return NativeDecoder.readAssetJson(context.getAssets(), fileName);
        }
        return "";
    }

    public static String readAssetBundle(Context context) {
        // Files are checked in listing order and each one against all ten suffixes, so the first
        // listed asset that ends with any suffix wins; an earlier suffix does not outrank a later
        // one.
        String[] suffixes = new String[10];
        suffixes[0] = StringDecryptor.decrypt("", "");
        suffixes[1] = StringDecryptor.decrypt("", "");
        suffixes[2] = StringDecryptor.decrypt("", "");
        suffixes[3] = StringDecryptor.decrypt("", "");
        suffixes[4] = StringDecryptor.decrypt("", "");
        suffixes[5] = StringDecryptor.decrypt("", "");
        suffixes[6] = StringDecryptor.decrypt("", "");
        suffixes[7] = StringDecryptor.decrypt("", "");
        suffixes[8] = StringDecryptor.decrypt("", "");
        suffixes[9] = StringDecryptor.decrypt("", "");
        return readAssetBySuffixes(context, suffixes);
    }

    public static String readAssetFirst(Context context) {
        String[] suffixes = new String[1];
        suffixes[0] = StringDecryptor.decrypt("", "");
        return readAssetBySuffixes(context, suffixes);
    }

    public static String readAssetSecond(Context context) {
        String[] suffixes = new String[1];
        suffixes[0] = StringDecryptor.decrypt("", "");
        return readAssetBySuffixes(context, suffixes);
    }

    public static String readAssetThird(Context context) {
        String[] suffixes = new String[1];
        suffixes[0] = StringDecryptor.decrypt("", "");
        return readAssetBySuffixes(context, suffixes);
    }

    private static String findAssetBySuffix(AssetManager assets, String[] suffixes) {
        String excludePrefix = StringDecryptor.decrypt("", "");
        String mustContain1 = StringDecryptor.decrypt("", "");
        String mustContain2 = StringDecryptor.decrypt("", "");
        try {
            // Lists only the root of the asset tree (empty path), so files inside asset subfolders
            // are never considered.
            String[] files = assets.list("");
            if (files != null && files.length > 0) {
                for (String file : files) {
                    if (!TextUtils.isEmpty(file)) {
                        if (!file.contains(excludePrefix) && file.contains(mustContain1) && file.contains(mustContain2)) {
                            for (int i = 0; i < suffixes.length; i++) {
                                if (file.endsWith(suffixes[i])) {
                                    return file;
                                }
                            }
                            continue;
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            // A failure while listing is printed and turned into the same empty result as "no
            // match", so callers cannot tell the two apart.
            ex.printStackTrace();
        }
        return "";
    }
}
