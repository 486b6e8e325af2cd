/*
 * Carries the removed record's id and the skipReload flag, both fixed at construction.
 */
package events;

/**
 * A record was deleted; skipReload is set when its file was deleted with it.
 */
public class RecordRemovedEvent {
    public final long recordId;
    public final boolean skipReload;

    public RecordRemovedEvent(long recordId, boolean skipReload) {
        this.recordId = recordId;
        this.skipReload = skipReload;
    }
}
