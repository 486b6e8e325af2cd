/*
 * Carries the media found for one url, plus whether it came from the WebView. All three fields are
 * final and set only in the constructor, so an event never changes after it is created.
 */
package app.search;

import java.util.List;

import app.model.MediaItem2;

/**
 * Media found on a page (or a url handed in from outside when fromWebview is false).
 */
public class SearchResultEvent {
    private final String url;
    private final List<MediaItem2> list;
    private final boolean fromWebview;

    public SearchResultEvent(String url, List<MediaItem2> list, boolean fromWebview) {
        this.url = url;
        this.list = list;
        this.fromWebview = fromWebview;
    }

    public String getUrl() {
        return url;
    }

    public List<MediaItem2> getList() {
        return list;
    }

    public boolean isFromWebview() {
        return fromWebview;
    }
}
