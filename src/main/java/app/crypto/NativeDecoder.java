/*
 * Thin wrappers around the native Decoder that first check Decoder.available. Without the native
 * side, decodeBytes returns the input's bytes in the default charset, the asset and twist calls
 * return null, and checkLicensed shows StoreRedirectDialog's blocking dialog and returns false.
 * Throwables from the two native string calls are printed and turned into null.
 */
package app.crypto;

import android.app.Activity;
import android.content.res.AssetManager;

import dev.in.decode.Decoder;

public class NativeDecoder {
    public static byte[] decodeBytes(String str, String str2) {
        return !Decoder.available ? str.getBytes() : Decoder.decodeBytesNative(str, str2);
    }

    public static String readAssetJson(AssetManager assets, String str) {
        try {
        	if (Decoder.available)	return Decoder.getAllJsonNative(assets, str);
        }catch (Throwable t) {
        	t.printStackTrace();
        }
        return null;
    }

    public static String twistString(String str, char[] carr) {
        try {
        	if (Decoder.available) return Decoder.stringTwistNative(str, carr);
        }catch (Throwable t) {
        	t.printStackTrace();
        }
        return null;
    }

	public static boolean checkLicensed(Activity a, String str) {
		if (Decoder.available) return true;
		return StoreRedirectDialog.showUpdateDialog(a, str);
	}
}
