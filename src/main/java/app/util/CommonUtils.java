/*
 * Static string, url and stream helpers. The url helpers build on each other: getSiteName trims
 * what extractDomain returns, while extractHostName is a stricter variant that throws instead of
 * falling back. The clipboard and url checks return "" or false rather than throwing.
 */
package app.util;

import java.io.Closeable;
import java.io.IOException;

public class CommonUtils {

    /**
     * Null is skipped and a failing close is printed, so callers can close in finally without a
     * nested try.
     */
    public static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** The url's host without a leading "www.", e.g. "example.com"; the url itself when it has no host. */
    public static String extractDomain(String url) {
        if (url == null) {
            return "";
        }
        // Uri.parse does not validate; a text without a scheme, such as "example.com/a", has no
        // host, so the input is returned whole.
        String host = android.net.Uri.parse(url).getHost();
        if (host == null) {
            return url;
        }
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    /** The site's name: the url's domain without "m." and without its suffix, e.g. "example". */
    public static String getSiteName(android.content.Context context, String url) {
        String domain = extractDomain(url);
        if (domain.startsWith("m.")) {
            domain = domain.substring(2);
        }
        int dot = domain.indexOf('.');
        // dot > 0 keeps a text with no dot, or one starting with a dot, whole.
        return dot > 0 ? domain.substring(0, dot) : domain;
    }

    /** Converts dp to pixels with the screen's density. */
    public static int dpToPx(float dp) {
        // Uses the system resources, so no Context is needed; adding 0.5 rounds to nearest: 10 dp
        // at density 2.75 is 27.5, plus 0.5, giving 28.
        return (int) (dp * android.content.res.Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /** The url's host, e.g. "www.example.com"; throws when the url has none. */
    public static String extractHostName(String url) throws java.net.URISyntaxException {
        // The checked exception covers both a malformed url and a url without a host.
        String host = new java.net.URI(url).getHost();
        if (host == null) {
            throw new java.net.URISyntaxException(String.valueOf(url), "no host");
        }
        return host;
    }

    /** An intent that writes an e-mail: to, subject, body and cc, as a mailto link gives them. */
    public static android.content.Intent createShareIntent(String to, String subject, String body, String cc) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        intent.putExtra(android.content.Intent.EXTRA_CC, cc);
        return intent;
    }

    /** The text on the clipboard, or "" when it holds none. */
    public static String getClipboardText(android.content.Context context) {
        try {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                    context.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            // Only the first clip item is read; coerceToText also turns a uri or intent item into
            // text.
            android.content.ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                CharSequence text = clip.getItemAt(0).coerceToText(context);
                return text == null ? "" : text.toString().trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** Whether the text is a web address, e.g. "https://example.com/a" or "example.com". */
    public static boolean isValidUrl(String text) {
        // The pattern must match the whole trimmed text, so "see example.com" fails; null gives
        // false.
        return text != null && android.util.Patterns.WEB_URL.matcher(text.trim()).matches();
    }
}
