/*
 * Carries the edited Record, set once at construction, to the files list.
 */
package events;

import android.supprot.design.widgit.vo.Record;

/**
 * A record was renamed or merged elsewhere: the files list updates its row.
 */
public class RecordEditEvent {
    public final Record record;

    public RecordEditEvent(Record record) {
        this.record = record;
    }
}
