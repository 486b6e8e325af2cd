/*
 * Immutable pair of a page url and a status code in public final fields; the constructor accepts
 * any int for the status.
 */
package app.events;

/**
 * Parsing of a page: status 0 started, 1 finished with results, 2 failed.
 */
public class ProgressEvent {
    public final String url;
    public final int status;

    public ProgressEvent(String url, int status) {
        this.url = url;
        this.status = status;
    }
}
