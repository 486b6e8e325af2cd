/*
 * Immutable carrier of a page url, an item id and a record id for one re-parse, plus two fixed
 * sort orders read through static getters.
 */
package app.model;

/**
 * A request to parse a page again for a saved record: the page URL, the item the record was made from
 * and the record's id.
 */
public class DownloadOption {
    /** Sort order of a record whose item was not found again. */
    private static final int MISSING_ORDER = -1000;
    /** Sort order of a record that is left out of further re-parses. */
    private static final int SKIPPED_ORDER = -100;

    private final String url;
    private final int itemId;
    private final long recordId;

    public DownloadOption(String url, int itemId, long recordId) {
        this.url = url;
        this.itemId = itemId;
        this.recordId = recordId;
    }

    /**
     * Both orders are negative, and missing (-1000) sorts below skipped (-100), so in ascending
     * order missing records come first.
     */
    public static int getMissingOrder() {
        return MISSING_ORDER;
    }

    public static int getSkippedOrder() {
        return SKIPPED_ORDER;
    }

    public String getUrl() {
        return url;
    }

    /** The id (quality) of the item the record was made from; 0 for the page's last item. */
    public int getItemId() {
        return itemId;
    }

    /**
     * Returns itemId again; there is no separate type field.
     */
    public int getType() {
        return itemId;
    }

    public long getRecordId() {
        return recordId;
    }
}
