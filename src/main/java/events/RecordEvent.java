/*
 * Carries either a Record or a MediaItem2: each constructor sets one field and leaves the other
 * null, so subscribers check which is present.
 */
package events;

import android.supprot.design.widgit.vo.Record;

import app.model.MediaItem2;

/**
 * A record changed (its media url or re-parse count), or a found media item got new details; the
 * lists update the matching row.
 */
public class RecordEvent {
    public final Record record;
    public final MediaItem2 item;

    public RecordEvent(Record record) {
        this.record = record;
        this.item = null;
    }

    public RecordEvent(MediaItem2 item) {
        this.record = null;
        this.item = item;
    }
}
