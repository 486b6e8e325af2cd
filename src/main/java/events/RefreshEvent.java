package events;

/**
 * The download settings changed: the downloading list checks its network banner again.
 */
public class RefreshEvent {
}
