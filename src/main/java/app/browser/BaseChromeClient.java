package app.browser;

import android.webkit.WebChromeClient;

/**
 * The chrome client base of the browser tabs.
 */
public abstract class BaseChromeClient extends WebChromeClient {
}
