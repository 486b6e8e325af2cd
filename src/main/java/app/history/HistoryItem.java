/*
 * Mutable bean of url, title and type with plain getters and setters. Nothing is validated, so any
 * field may be null or be overwritten at any time.
 */
package app.history;

/**
 * One visited page, bookmark or suggestion row: its url, its title, and the type that the
 * suggestion list uses to pick the row's icon (0 when unset).
 */
public class HistoryItem {
    private String url;
    private String title;
    private int type;

    /**
     * Leaves url and title null and type 0, to be filled in through the setters.
     */
    public HistoryItem() {
    }

    /**
     * Sets only url and title; type stays 0.
     */
    public HistoryItem(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
