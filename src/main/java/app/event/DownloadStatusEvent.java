package app.event;

/**
 * A finished download is waiting to be converted: the lists redraw their rows.
 */
public class DownloadStatusEvent {
}
