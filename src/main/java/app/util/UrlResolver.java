/*
 * Turns user input into a URL: input with a scheme is kept with that scheme lower-cased, a plain
 * web address is completed by URLUtil.guessUrl, and anything else becomes a search URL or an empty
 * string.
 */
package app.util;

import android.util.Patterns;
import android.webkit.URLUtil;

import app.res.StringDecryptor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlResolver {

    public static final String searchParam =
            StringDecryptor.decrypt("","");

    private static final Pattern schemePattern = Pattern
            .compile(StringDecryptor.decrypt("",""));

    /**
     * Identity pass-through applied to every returned URL.
     */
    public static String keepUrl(String url) {
        return url;
    }

    public static String resolveInput(String input, boolean fallbackUrl, String searchPattern) {
        String inputTrimmed = input.trim();
        boolean containsSpace = inputTrimmed.indexOf(' ') != -1;

        Matcher schemeMatcher = schemePattern.matcher(inputTrimmed);
        if (schemeMatcher.matches()) {
            // lower-case the scheme
            String scheme = schemeMatcher.group(1);
            String lcScheme = scheme.toLowerCase();
            // Example: if group 1 is "HTTP" the input is rebuilt as "http" plus group 2; a scheme
            // that is already lower-case leaves the string as typed.
            if (!lcScheme.equals(scheme)) {
                inputTrimmed = lcScheme + schemeMatcher.group(2);
            }
            // Spaces are replaced by a decrypted string only when the input with its space still
            // matches Patterns.WEB_URL; otherwise it is returned as is.
            return keepUrl(containsSpace && Patterns.WEB_URL.matcher(inputTrimmed).matches()
                    ? inputTrimmed.replace(" ", StringDecryptor.decrypt("","")) : inputTrimmed);
        }
        // no scheme: search when it contains a space or is not a web url
        if (containsSpace || !Patterns.WEB_URL.matcher(inputTrimmed).matches()) {
            // With fallbackUrl false the caller gets "" instead of a search URL; composeSearchUrl
            // puts the encoded input in place of searchParam inside searchPattern.
            return fallbackUrl ? keepUrl(URLUtil
                    .composeSearchUrl(inputTrimmed, searchPattern, searchParam)) : "";
        }
        // no scheme, contains no space, and matches web url
        return keepUrl(URLUtil.guessUrl(inputTrimmed));
    }

}
