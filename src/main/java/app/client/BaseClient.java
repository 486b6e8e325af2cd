/*
 * A WebViewClient base whose three static header fields are shared by every instance in every tab,
 * unlike currentUrl, which each client keeps for itself.
 */
package app.client;

import android.webkit.WebViewClient;

/**
 * The web client base of the browser tabs. It keeps the url of the page being loaded, and the
 * session headers of the one site whose API the search parser calls (set and read there).
 */
public class BaseClient extends WebViewClient {

    public static String referer;
    public static String sessionId;
    public static String token;

    /** The url of the page the tab shows, updated as its resources load. */
    protected String currentUrl;
}
