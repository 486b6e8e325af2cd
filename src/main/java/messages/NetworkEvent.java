package messages;

/**
 * The network connection changed: the downloading list checks its network banner again.
 */
public class NetworkEvent {
}
