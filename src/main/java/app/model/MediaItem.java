/*
 * Mutable description of one HLS variant, filled through setters. Segment lines collect in an
 * internal list in the order addSegment is called. getSegments returns that same list, so
 * additions or removals made through it show in getSegmentCount and getSize.
 */
package app.model;

import java.util.ArrayList;

/**
 * One HLS variant read by PlaylistParser: its playlist URL, height, duration, segment lines and AES key.
 */
public class MediaItem {
    private String url;
    private int quality;
    private double duration;
    /**
     * Final and created with the object, so it is never null and starts empty.
     */
    private final ArrayList<String> segments = new ArrayList<>();
    private boolean encrypted;
    private String key;
    private String iv;
    private String baseUrl;
    private String audioUrl;
    private String label;
    private double weight;
    private String mimeType;
    private String fileName;
    private boolean hls;

    /** The playlist URL of this variant. */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Drops the query part of the playlist URL. */
    public void stripQuery() {
        // Needs a '?' past index 0. For example, "a/b.m3u8?t=1" becomes "a/b.m3u8", while a url
        // that starts with '?' or is null stays as it is.
        if (url != null && url.indexOf('?') > 0) {
            url = url.substring(0, url.indexOf('?'));
        }
    }

    /** The video height (e.g. 720); 10 marks a side stream. */
    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    /** The duration in milliseconds, 0 while unknown. */
    public double getDuration() {
        return duration;
    }

    /**
     * Stored as a double, unlike MediaItem2's int duration.
     */
    public void setDuration(double duration) {
        this.duration = duration;
    }

    /** Adds one segment line (a segment or key URI) of the playlist. */
    public void addSegment(String segment) {
        // No check or de-duplication is done, so a line added twice is kept twice.
        segments.add(segment);
    }

    public ArrayList<String> getSegments() {
        return segments;
    }

    public int getSegmentCount() {
        return segments.size();
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    /** The AES key (hex) and IV of the segments. */
    public void setKey(String key, String iv) {
        this.key = key;
        this.iv = iv;
    }

    public String getKey() {
        return key;
    }

    public String getIv() {
        return iv;
    }

    /** The host or folder that relative segment URIs are resolved against. */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Stored as given; this class does no resolving itself.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getLabel() {
        return label;
    }

    public double getWeight() {
        return weight;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getFileName() {
        return fileName;
    }

    /** Marks the stream as HLS to be converted after download. */
    public void markAsHls() {
        hls = true;
    }

    public boolean isHls() {
        return hls;
    }

    /** The segment count, as the request sniffer names it. */
    public int getSize() {
        return segments.size();
    }
}
