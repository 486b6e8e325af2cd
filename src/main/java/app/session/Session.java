/*
 * Wraps one media URL. getBaseUrl derives the site part through NetUtils.extractHost on every
 * call, and nothing is cached.
 */
package app.session;

import app.download2.NetUtils;

/**
 * A media URL and the site it belongs to.
 */
public class Session {
    private final String url;

    public Session(String url) {
        this.url = url;
    }

    /** The scheme and host of the URL, for the site's cookies. */
    public String getBaseUrl() {
        return NetUtils.extractHost(url);
    }
}
