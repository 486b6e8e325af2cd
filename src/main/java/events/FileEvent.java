/*
 * Carries a single int type code for the file lists to act on.
 */
package events;

/**
 * An event for the file lists; type 11 means a native ad is ready, and the lists insert their ad row.
 */
public class FileEvent {
    public final int type;

    public FileEvent(int type) {
        this.type = type;
    }
}
