/*
 * Takes a snapshot of a TransferTask when built: its path, status, byte counts and a speed from
 * SpeedTracker. Subscribers therefore read fixed values rather than the live task.
 */
package events;

import java.lang.ref.WeakReference;

import app.download.TransferTask;
import app.util.SpeedTracker;

/**
 * A download task changed: the progress, status and speed of the task at the time of the event.
 * type and status are the task's FileDownloader status (-3 completed, 3 progress...).
 */
public class DownloadEvent {
    public final TransferTask task;
    /** The file path of the task. */
    public final String key;
    public final int type;
    public final int status;
    public final byte state;
    /** The task's tag: its Record. */
    public final WeakReference<Object> source;
    public final long downloaded;
    public final long total;
    /** Bytes per second. */
    public final long speed;
    /** A repeat of the last state, to be drawn even where only changes are drawn. */
    public final boolean forceUpdate;

    public DownloadEvent(TransferTask task) {
        this(task, false);
    }

    public DownloadEvent(TransferTask task, boolean forceUpdate) {
        this.task = task;
        this.key = task.getFilePath();
        // One status byte fills state, type and status, so the three always hold the same value.
        this.state = task.getStatus();
        this.type = state;
        this.status = state;
        // Weak, so a queued event does not keep the task's tag from being collected; get() may
        // return null.
        this.source = new WeakReference<>(task.getTag());
        this.downloaded = task.getSoFarBytes();
        this.total = task.getTotalBytes();
        // The speed comes from SpeedTracker for this path and the current downloaded byte count.
        this.speed = SpeedTracker.computeSpeed(key, downloaded);
        this.forceUpdate = forceUpdate;
    }
}
