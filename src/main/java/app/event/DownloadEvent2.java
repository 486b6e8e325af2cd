/*
 * Carries one Record to subscribers in a public final field, which the constructor sets once
 * without checking for null.
 */
package app.event;

import android.supprot.design.widgit.vo.Record;

/**
 * A download finished: the screen in front tells the user and offers to open the record.
 */
public class DownloadEvent2 {
    public final Record record;

    public DownloadEvent2(Record record) {
        this.record = record;
    }
}
