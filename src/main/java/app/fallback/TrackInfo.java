package app.fallback;

/**
 * A track of the media a player plays (MediaPlayerControl.getTrackInfo).
 */
public interface TrackInfo {
}
