/* Stand-in for the native decoder library (a JNI .so that is not part of this project): it is not loaded here,
 * so available stays false and the native methods are never reached. */
package dev.in.decode;

import android.content.res.AssetManager;

public class Decoder {
    public static boolean available = false;

    public static native byte[] decodeBytesNative(String str, String key);

    public static native String getAllJsonNative(AssetManager assets, String name);

    public static native String stringTwistNative(String str, char[] chars);
}
