package events;

/**
 * Asks the files screen to close.
 */
public class CloseEvent {
}
