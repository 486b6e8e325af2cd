/*
 * Carries the newly saved Record, set once at construction, to the downloading list.
 */
package messages;

import android.supprot.design.widgit.vo.Record;

/**
 * A new download was saved: the downloading list shows it on top.
 */
public class RecordAddedEvent {
    public final Record record;

    public RecordAddedEvent(Record record) {
        this.record = record;
    }
}
