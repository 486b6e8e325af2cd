/*
 * Carries a record id and its played percentage, both fixed at construction.
 */
package events;

/**
 * The player saved how far a record was played (attributes, in percent).
 */
public class RecordUpdateEvent {
    public final long recordId;
    public final int attributes;

    public RecordUpdateEvent(long recordId, int attributes) {
        this.recordId = recordId;
        this.attributes = attributes;
    }
}
