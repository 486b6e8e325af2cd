/*
 * Serializable value object for one download record. It holds urls, request headers, the file
 * location, phase and type codes, counters and flags, and its strings default to empty rather than
 * null. Several getters return the same field as another, so callers using either name see one
 * value. It resolves the local file from directory and fileName, falling back to the app's
 * download folder. It also derives a few states: whether the media url is JSON, whether conversion
 * is still pending, and whether the row is stored.
 */
package android.supprot.design.widgit.vo;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.net.URLDecoder;

import app.util.FileUtils;

/**
 * One download as the records table keeps it (app.records.RecordDao). The decompiled callers read
 * several fields under more than one name: the row id is getLength() and getId(), the media url is
 * getCover() and getDownloadUrl(), the page url is getName() and getFatherUrl().
 * index is the download phase (0/1 queued or running, 2 done, 3 fetch getContent() first,
 * 4 converting, 5 convert to retry); state is the media type (2 video, 3 image, 4 audio, 6/7 other
 * documents, 100 file, 1000-1002 list placeholders).
 */
public class Record implements Serializable {
    /**
     * Fixed so that serialized records still read back after fields are added. Changing it makes
     * records serialized before the change fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Read through getLength, getId and isPinned, but written only by setLength.
     */
    private long id;
    /**
     * With empty-string defaults, a new record's string getters never return null unless a setter
     * is given null.
     */
    private String cover = "";
    private String content = "";
    private String name = "";
    private String fileName = "";
    private String directory = "";
    private String path = "";
    private String mimeType = "";
    private String referer = "";
    private String cookie = "";
    private String origin = "";
    private String userAgent = "";
    private String authToken = "";
    private String title = "";
    private String description = "";
    private String note = "";
    /**
     * The phase and type codes are plain ints read by callers; no setter checks them, so any int
     * is stored.
     */
    private int index;
    private int state;
    private int count;
    private int sortOrder;
    private int retryCount;
    private int errorCode;
    private int attributes;
    private long size;
    private long lastModified;
    private long timestamp;
    private long time;
    private boolean enabled;
    private boolean starred;
    private boolean visible;
    private boolean processed;
    /**
     * Transient, so the selection mark is not written when the record is serialized and reads back
     * as false.
     */
    private transient boolean deleted;

    public Record() {
    }

    /** The row id in the records table; 0 until the record is inserted. */
    public long getLength() {
        return id;
    }

    public void setLength(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    /** The media url the file is fetched from. */
    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * Same field as getCover, so setCover and setJsonRanges change what both return.
     */
    public String getDownloadUrl() {
        return cover;
    }

    /** A JSON description of the parts to fetch replaces the media url. */
    public void setJsonRanges(String json) {
        // Overwrites the media url, so after this call getCover and getDownloadUrl both return the
        // JSON.
        this.cover = json;
    }

    /** The media url is a JSON description of several parts rather than a plain link. */
    public boolean hasCover() {
        // Leading whitespace is ignored, so text that starts with spaces and then a brace counts,
        // while a url or an empty string does not. Only the first character is checked; nothing is
        // parsed.
        return cover != null && cover.trim().startsWith("{");
    }

    /** A second url: fetched first while index is 3, or the part to merge in. */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** The url of the page the media was found on. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Same field as getName.
     */
    public String getFatherUrl() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** The file name as shown to the user. */
    public String getPlainText() {
        // Same field as getFileName, with no formatting applied.
        return fileName;
    }

    /** The file name with its %-escapes decoded, for the notification title. */
    public String getDecodedFileName() {
        // Null and empty names are returned as they are and never reach the decoder.
        if (TextUtils.isEmpty(fileName)) {
            return fileName;
        }
        try {
            // Decoding turns %20 into a space and also turns + into a space. A malformed escape,
            // such as a lone %, throws, and the raw name is returned instead.
            return URLDecoder.decode(fileName, "UTF-8");
        } catch (Exception e) {
            return fileName;
        }
    }

    /** The folder of the file; empty means the app's download folder. */
    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getAbsolutePath2(Context context) {
        // A null or empty directory falls back to the app's download folder.
        String dir = directory;
        if (TextUtils.isEmpty(dir)) {
            dir = FileUtils.getDownloadDir(context).getAbsolutePath();
        }
        // A null fileName is treated as empty, which yields the folder's own path, so getLocalFile
        // then points at the folder rather than a file.
        return new File(dir, fileName == null ? "" : fileName).getAbsolutePath();
    }

    public File getLocalFile(Context context) {
        return new File(getAbsolutePath2(context));
    }

    /**
     * Another name for getLocalFile; each call builds a new File from the current fields.
     */
    public File getFile(Context context) {
        return getLocalFile(context);
    }

    /** The url of a thumbnail image; empty when the file itself gives the thumbnail. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Same field as getNote.
     */
    public String getBody() {
        return note;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** The id of the found media item the record was made from. */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** How often the page was parsed again for this record. */
    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /** How far the video was played, in percent. */
    public int getAttributes() {
        return attributes;
    }

    public void setAttributes(int attributes) {
        this.attributes = attributes;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /** The total size of the file in bytes. */
    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    /** The duration of the media in milliseconds. */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** When the record was added or last changed its index, in ms. */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /** The record was opened once. */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The parts were merged into one file. */
    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    /** The downloaded file is converted before it is moved to its folder. */
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * True while conversion is flagged but not yet done. For example, visible true and processed
     * false gives true, and setProcessed(true) turns it false.
     */
    public boolean requiresProcessing() {
        return visible && !processed;
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    /** Marked in a selection list. */
    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /** The record is saved in the records table already. */
    public boolean isPinned() {
        // Any positive id counts as stored; both the 0 of a new record and negative ids read as
        // not stored.
        return id > 0;
    }
}
