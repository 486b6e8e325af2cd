/*
 * An immutable carrier of a url and a new-tab flag, both fixed at construction.
 */
package events;

/**
 * Posted on the event bus to have the browser open a url, in a new tab when newTab is set.
 */
public class LoadUrlEvent {
    public final String url;
    public final boolean newTab;

    public LoadUrlEvent(String url, boolean newTab) {
        this.url = url;
        this.newTab = newTab;
    }
}
