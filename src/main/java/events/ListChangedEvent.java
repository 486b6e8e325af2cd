package events;

/**
 * The download lists changed: the files screen redraws the badges of its bottom navigation.
 */
public class ListChangedEvent {
}
