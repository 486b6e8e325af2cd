/*
 * Hashes a string with the MessageDigest algorithm named by a decrypted string and writes the
 * digest as hex, using a decrypted alphabet indexed from 0 to 15.
 */
package app.util;

import app.res.StringDecryptor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {
    private final static String HEX_DIGITS = StringDecryptor.decrypt("","");

    // Appends the high nibble, then the low nibble
    private static void appendHexByte(StringBuffer buf, byte b) {
        // The & 15 mask removes the sign extension of the shift: for b = -1 (0xFF), both nibbles
        // give index 15.
        buf.append(HEX_DIGITS.charAt((b >> 4) & 15));
        buf.append(HEX_DIGITS.charAt(b & 15));
    }
    public static String hashString(String text) {
        // Null input, or an algorithm the runtime lacks, returns this empty string.
        String ret = "";
        if (null == text) return ret;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(StringDecryptor.decrypt("",""));
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // that charset.
            digest.update(text.getBytes(), 0, text.getBytes().length);
            byte[] hashed = digest.digest();
            ret = toHex(hashed);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String toHex(byte[] buf) {
        if (null == buf) return "";
        // Each byte becomes two characters, so a 16-byte digest gives 32 characters.
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHexByte(result, buf[i]);
        }
        return result.toString();
    }
}
