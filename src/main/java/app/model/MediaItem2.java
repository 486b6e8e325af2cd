/*
 * Mutable bean for one discovered media link, filled through setters by whichever code found it.
 * Beside the plain fields it offers derived tests: isStopped and isCompleted compare the state
 * code, and hasCode checks the error code. The static parseHeight turns a quality label into a
 * number. A group of alias getters near the end returns existing fields under other names, so a
 * change to quality, pageUrl, extra or size shows through several accessors.
 */
package app.model;

import android.text.TextUtils;

/**
 * One media link found on a page: what the parsers, the JS bridge and the request sniffer hand to
 * DownloadStore, keyed there by the page URL.
 */
public class MediaItem2 {
    /** Download state: 0 found, 10 completed, below 0 stopped (paused or failed). */
    public static final int STATE_COMPLETED = 10;

    /**
     * The link itself, as opposed to pageUrl, which is the page it came from; both start out null.
     */
    private String url;
    private String pageUrl;
    private String referer;
    private String fileName;
    private String mimeType;
    private int type;
    private int quality;
    /**
     * Held as an int of milliseconds, whereas MediaItem keeps a double.
     */
    private int duration;
    private String thumbnail;
    private long size;
    private long lastModified;
    /**
     * The request values to replay with the link; each of cookie, userAgent and origin stays null
     * until it is set.
     */
    private String cookie;
    private String userAgent;
    private String origin;
    private String audioUrl;
    private String label;
    private String md5;
    private String m3u8Url;
    private String extra;
    private String downloadDir;
    private int priority;
    /**
     * 0 means no code. hasCode is true for any other value, negative ones included.
     */
    private int code;
    /**
     * 0 by default, so a new item counts as neither stopped nor completed.
     */
    private int state;
    /**
     * All three flags start out false.
     */
    private boolean fallback;
    private boolean nameFixed;
    private boolean autoStart;

    /** The height in a quality label such as "720p" or "1080": its first number, 0 when it has none. */
    public static int parseHeight(String label) {
        // Null and empty strings both return 0 before any scanning.
        if (TextUtils.isEmpty(label)) {
            return 0;
        }
        int start = 0;
        // Skips every leading non-digit, so the first run of digits anywhere in the label is used.
        // For example, "HD 720p" gives 720.
        while (start < label.length() && !Character.isDigit(label.charAt(start))) {
            start++;
        }
        int end = start;
        // Takes at most 9 digits, which keeps the value below Integer.MAX_VALUE so parseInt cannot
        // overflow. For example, "12345678901p" gives 123456789.
        while (end < label.length() && end - start < 9 && Character.isDigit(label.charAt(end))) {
            end++;
        }
        // end equals start only when no digit was found, so "auto" returns 0 while "1080" returns
        // 1080.
        return end > start ? Integer.parseInt(label.substring(start, end)) : 0;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The page the link was found on; DownloadStore files the item under it. */
    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    /** The Referer header to send when fetching the link. */
    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    /** The title the file is saved under. */
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** The mime type or format of the link (e.g. its extension). */
    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /** 2 a direct video, 3 a link to resolve, 4 an audio or subtitle track; or a file category. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The video height (e.g. 720); 10 marks a side file. */
    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    /** The duration in milliseconds. */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /** The size in bytes, 0 while unknown. */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    /** A separate audio stream to fetch with the video, if any. */
    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /** The HLS playlist the link came from, if any. */
    public String getM3u8Url() {
        return m3u8Url;
    }

    public void setM3u8Url(String m3u8Url) {
        this.m3u8Url = m3u8Url;
    }

    /** Free text that came with the link, e.g. its description. */
    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getDownloadDir() {
        return downloadDir;
    }

    public void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean hasCode() {
        return code != 0;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Any negative state counts, not one particular value; -1 and -5 are both stopped.
     */
    public boolean isStopped() {
        return state < 0;
    }

    public boolean isCompleted() {
        // An exact match only, so a state above 10 is neither completed nor stopped.
        return state == STATE_COMPLETED;
    }

    /** True for a stand-in item made when the page gave no list. */
    public boolean isFallback() {
        return fallback;
    }

    public void setFallback(boolean fallback) {
        this.fallback = fallback;
    }

    /** True when the file name must be kept as it is. */
    public boolean isNameFixed() {
        return nameFixed;
    }

    public void setNameFixed(boolean nameFixed) {
        this.nameFixed = nameFixed;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    // The names the download and sniffing code use for the same values.

    /** The page URL, as the records name it. */
    public String getName() {
        return pageUrl;
    }

    /** The item's id within its page's list, which a re-parse keeps: its quality. */
    public int getId() {
        return quality;
    }

    /** The quality, as the records keep it. */
    public int getCount() {
        return quality;
    }

    /**
     * getNote and getExtras both return extra, just as getExtra does.
     */
    public String getNote() {
        return extra;
    }

    public String getExtras() {
        return extra;
    }

    /**
     * Writes the size field, so getSize returns this length afterwards.
     */
    public void setContentLength(long length) {
        this.size = length;
    }
}
