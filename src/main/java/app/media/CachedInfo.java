/*
 * Mutable holder of audio metadata. getAlbumArtUri builds a new Uri on every call by appending
 * albumId as an id segment to a fixed media-store base. getImage returns that same Uri, and
 * getSubtitle returns the duration text.
 */
package app.media;

import android.content.ContentUris;
import android.net.Uri;

/**
 * What the media index knows of an audio file: its title, album (for the album art) and duration.
 */
public class CachedInfo {
    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    private String title;
    private long albumId;
    private long duration;
    /**
     * Kept apart from duration; no code here derives one from the other.
     */
    private String durationText;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    /**
     * With albumId left at its default of 0, the result ends in /albumart/0.
     */
    public Uri getAlbumArtUri() {
        return ContentUris.withAppendedId(ALBUM_ART, albumId);
    }

    public Uri getImage() {
        return getAlbumArtUri();
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public String getDurationText() {
        return durationText;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public String getSubtitle() {
        return durationText;
    }
}
