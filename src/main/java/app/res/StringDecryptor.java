/*
 * decrypt ignores its key argument and keeps no state, so any key, including null, gives the same
 * result.
 */
package app.res;

/**
 * The project's hidden strings pass through here. It decodes nothing: the text comes back as given.
 */
public class StringDecryptor {
    public static String decrypt(String text, String key) {
        return text;
    }
}
