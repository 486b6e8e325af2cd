/*
 * Implements TrackInfo with no members of its own, adding no behavior.
 */
package app.fallback;

public class EmptyImpl implements TrackInfo {
}
