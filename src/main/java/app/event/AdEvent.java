/*
 * An event type with no fields or methods, so only its class carries meaning.
 */
package app.event;

public class AdEvent {
}
