/*
 * Keeps one in-memory copy of the app settings and stores it as a single JSON string. getInstance
 * creates the object on first use, and the constructor calls load. load gets the string through
 * readSettings, which tries MMKV first and falls back to SharedPreferences, then copies each JSON
 * entry into a field through its setter. The setters only change memory. Callers must call save,
 * which rebuilds the whole JSON object from the getters and writes it to MMKV, or to
 * SharedPreferences if MMKV throws.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import org.json.JSONException;
import org.json.JSONObject;

import app.res.StringDecryptor;

/**
 * Fields start at their declared defaults and keep them whenever load cannot parse the stored
 * string, so these initializers are also the values seen when nothing has been stored yet.
 */
public class AppSettings {
    /**
     * Shared object returned by getInstance; it stays null until the first call.
     */
    private static AppSettings instance;
    /**
     * Computed once, when the class is initialised, by StringDecryptor.
     */
    public static final String storeKey = StringDecryptor.decrypt("", "");
    private int adCount;
    private String baseUrl ="";
    private String channelId ="";
    private int badgeCount;
    private String extra ="";
    private int height;
    private String hostName ="";
    private long installTime;
    private String label ="";
    private int limit;
    private String downloadDir ="";
    /**
     * Starts null, unlike the string fields initialised to empty; after a successful load it holds
     * a string, which is empty when its entry is absent.
     */
    private String signature;
    private int downloadCount;
    private int width;

    /**
     * firstRun, autoSync and confirmed start true, and load uses true as the default for their
     * keys, so a missing entry and a fresh object read alike.
     */
    private boolean firstRun = true;
    /**
     * Gates userName, baseUrl and channelId: load reads them and save writes them only while this
     * is true, so when it is false they stay at their empty-string defaults after a load.
     */
    private boolean loaded = false;
    private int offset;
    private int sortOrder;
    /**
     * Starts at 0, which hasValidType counts as valid.
     */
    private int type = 0;
    private String userName ="";
    /**
     * Starts at -1, and load also falls back to -1 when its entry is missing, so an absent value
     * stays distinct from a stored 0.
     */
    private int languageIndex = -1;
    private long endTime;
    private long expireTime;
    private boolean autoSync = true;
    private boolean restricted;
    private boolean confirmed = true;
    private int retryInterval = 0;
    private int mode;
    private boolean autoPlay;
    private boolean muted;
    private boolean vibrate;
    private boolean showAds;
    private long duration;
    private int taskCount;
    private long lastSyncTime;
    private boolean syncEnabled;
    private int retryLimit;
    private long lastTime;
    private long lastCheckTime;
    /**
     * Besides its own entry, load sets this to 1 whenever a separate boolean entry in the JSON is
     * true; see load.
     */
    private int status;
    private boolean pushEnabled;
    private int level;
    private long startTime;
    private boolean debugMode;

   private boolean fullScreen;      // 是否全屏
    private boolean locked;           // 是否锁定
    private boolean darkMode;         // 是否暗色模式
    private boolean notify;           // 是否通知

    /**
     * Loads at once, so a new object already reflects whatever is stored; getInstance passes the
     * application context.
     */
    public AppSettings(Context context) {
        load(context);
    }

    // Reads from MMKV, copying the value over from SharedPreferences when MMKV has none
    private String readSettings(Context context) {
        try {
            MMKV kv = MMKV.defaultMMKV();
            String value = kv.decodeString(StringDecryptor.decrypt("", ""));
            // When only SharedPreferences holds the string, it is copied into MMKV so later reads
            // skip the fallback. When both stores are empty, an empty string is written into MMKV
            // and returned.
            if (TextUtils.isEmpty(value)) {
                value = AppUtils.getPreferences(context).getString(StringDecryptor.decrypt("", ""), "");
                kv.encode(StringDecryptor.decrypt("", ""), value);
            }
            return value;
        } catch (Throwable th) {
            // Any Throwable from MMKV lands here, including one thrown by defaultMMKV itself, and
            // the SharedPreferences value is returned directly with an empty string as default.
            th.printStackTrace();
            return AppUtils.getPreferences(context).getString(StringDecryptor.decrypt("", ""), "");
        }
    }

    /**
     * Only fills fields and never writes storage itself, though readSettings may copy a value into
     * MMKV on the way.
     */
    private void load(Context context) {
        String settingsJson = readSettings(context);
        try {
            // An empty or malformed string makes this constructor throw JSONException, and the
            // catch below only logs it, so every field keeps its declared default. Example: when
            // neither store holds a value, readSettings returns an empty string, firstRun stays
            // true and languageIndex stays -1.
            JSONObject obj = new JSONObject(settingsJson);
            // Read before the three fields that follow because it decides whether they are read at
            // all.
            this.setLoaded(obj.optBoolean(StringDecryptor.decrypt("", "")));
            if (this.loaded) {
                this.setUserName(obj.optString(StringDecryptor.decrypt("", "")));
               this.setBaseUrl(obj.optString(StringDecryptor.decrypt("", "")));
                this.setChannelId(obj.optString(StringDecryptor.decrypt("", "")));
            }
            // The opt getters do not throw: a missing or unconvertible entry yields the default
            // given here, and optString without a default yields an empty string, so one bad entry
            // does not stop the rest from loading.
            this.setInstallTime(obj.optLong(StringDecryptor.decrypt("", ""), 0L));
            this.setDownloadCount(obj.optInt(StringDecryptor.decrypt("", ""), 0));
           this.setAutoSync(obj.optBoolean(StringDecryptor.decrypt("", ""), true));
            this.setBadgeCount(obj.optInt(StringDecryptor.decrypt("", ""), 0));
           this.setOffset(obj.optInt(StringDecryptor.decrypt("", ""), 0));
            this.setWidth(obj.optInt(StringDecryptor.decrypt("", ""), 0));
            this.setHeight(obj.optInt(StringDecryptor.decrypt("", ""), 0));
            this.setLanguageIndex(obj.optInt(StringDecryptor.decrypt("", ""), -1));
            this.setEndTime(obj.optLong(StringDecryptor.decrypt("", ""), 0L));
            this.setConfirmed(obj.optBoolean(StringDecryptor.decrypt("", ""), true));
            this.setFirstRun(obj.optBoolean(StringDecryptor.decrypt("", ""), true));
            this.setType(obj.optInt(StringDecryptor.decrypt("", ""), 0));
            this.setDownloadDir(obj.optString(StringDecryptor.decrypt("", "")));
            this.setSortOrder(obj.optInt(StringDecryptor.decrypt("", ""), 0));
            this.setLabel(obj.optString(StringDecryptor.decrypt("", "")));
             this.setRestricted(obj.optBoolean(StringDecryptor.decrypt("", ""), false));
           this.setHostName(obj.optString(StringDecryptor.decrypt("", "")));
            this.setExtra(obj.optString(StringDecryptor.decrypt("", "")));
            this.setAdCount(obj.optInt(StringDecryptor.decrypt("", ""), 0));
          this.setLimit(obj.optInt(StringDecryptor.decrypt("", ""), 0));
           this.setSignature(obj.optString(StringDecryptor.decrypt("", "")));
            this.setRetryInterval(obj.optInt(StringDecryptor.decrypt("", ""), 0));
            this.setMode(obj.optInt(StringDecryptor.decrypt("", ""), 0));
            this.setAutoPlay(obj.optBoolean(StringDecryptor.decrypt("", ""), false));
            this.setMuted(obj.optBoolean(StringDecryptor.decrypt("", ""), false));
            this.setVibrate(obj.optBoolean(StringDecryptor.decrypt("", ""), false));
           this.setShowAds(obj.optBoolean(StringDecryptor.decrypt("", ""), false));
           this.setDuration(obj.optLong(StringDecryptor.decrypt("", ""), 0L));
          this.setTaskCount(obj.optInt(StringDecryptor.decrypt("", ""), 0));
           this.setLastSyncTime(obj.optLong(StringDecryptor.decrypt("", ""), 0L));
            this.setSyncEnabled(obj.optBoolean(StringDecryptor.decrypt("", ""), false));
            this.setLastTime(obj.optLong(StringDecryptor.decrypt("", ""), 0L));
            this.setRetryLimit(obj.optInt(StringDecryptor.decrypt("", ""), 0));
           this.setLastCheckTime(obj.optLong(StringDecryptor.decrypt("", ""), 0L));
            this.setExpireTime(obj.optLong(StringDecryptor.decrypt("", ""), 0L));
            // Status is derived. If this boolean entry is true, status becomes 1 whatever int is
            // stored; otherwise the stored int is used, with 0 as the default. Example: boolean
            // true and stored status 3 give 1; boolean absent and stored 3 give 3.
            if (obj.optBoolean(StringDecryptor.decrypt("", ""), false)) {
                this.setStatus(1);
            } else {
             this.setStatus(obj.optInt(StringDecryptor.decrypt("", ""), 0));
            }
            this.setPushEnabled(obj.optBoolean(StringDecryptor.decrypt("", ""), false));
           this.setLevel(obj.optInt(StringDecryptor.decrypt("", ""), 0));
           this.setStartTime(obj.optLong(StringDecryptor.decrypt("", ""), 0L));
           this.setDebugMode(obj.optBoolean(StringDecryptor.decrypt("", ""), false));
            this.setFullScreen(obj.optBoolean(StringDecryptor.decrypt("", ""), false));
            this.setLocked(obj.optBoolean(StringDecryptor.decrypt("", ""), false));
            this.setDarkMode(obj.optBoolean(StringDecryptor.decrypt("", ""), false));
          this.setNotify(obj.optBoolean(StringDecryptor.decrypt("", ""), false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first call's context is used; later calls return the same object even when a
     * different context is passed.
     */
    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context.getApplicationContext());
        }
        return instance;
    }

    public int getTaskCount() {
        return taskCount;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getLabel() {
        return label;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public int getWidth() {
        return width;
    }

    public void setLastCheckTime(long lastCheckTime) {
        this.lastCheckTime = lastCheckTime;
    }

    public int getStatus() {
        return status;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getRetryInterval() {
        return retryInterval;
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
    }

    public void setFirstRun(boolean firstRun) {
        this.firstRun = firstRun;
    }

    public int getType() {
        return type;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
    }

    public boolean isDarkMode() {
        return darkMode;
    }

    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
    }

    public void setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
    }

    public boolean isFirstRun() {
        return firstRun;
    }

    public boolean isShowAds() {
        return showAds;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public boolean isAutoSync() {
        return autoSync;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * True for the default 0 and for any positive type; only a negative value, loaded or set,
     * makes it false.
     */
    public boolean hasValidType() {
        return type >= 0;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    /**
     * Builds a fresh object from the getters, so each save replaces the whole stored string and
     * every field is written in its current in-memory state.
     */
    public void save(Context context) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(StringDecryptor.decrypt("", ""), this.isLoaded());
            // While loaded is false these three are left out, so a save in that state drops them
            // from storage and the next load leaves them empty.
            if (this.loaded) {
                obj.put(StringDecryptor.decrypt("", ""), getUserName());
                obj.put(StringDecryptor.decrypt("", ""), getBaseUrl());
               obj.put(StringDecryptor.decrypt("", ""), getChannelId());
            }
            obj.put(StringDecryptor.decrypt("", ""), getInstallTime());
            obj.put(StringDecryptor.decrypt("", ""), getDownloadCount());
            obj.put(StringDecryptor.decrypt("", ""), isAutoSync());
            obj.put(StringDecryptor.decrypt("", ""), getBadgeCount());
            obj.put(StringDecryptor.decrypt("", ""), getOffset());
            obj.put(StringDecryptor.decrypt("", ""), getWidth());
            obj.put(StringDecryptor.decrypt("", ""), getHeight());
            obj.put(StringDecryptor.decrypt("", ""), getLanguageIndex());
          obj.put(StringDecryptor.decrypt("", ""), getEndTime());
            obj.put(StringDecryptor.decrypt("", ""), isConfirmed());
            obj.put(StringDecryptor.decrypt("", ""), isFirstRun());
            obj.put(StringDecryptor.decrypt("", ""), getType());
            obj.put(StringDecryptor.decrypt("", ""), getDownloadDir());
            obj.put(StringDecryptor.decrypt("", ""), getSortOrder());
            obj.put(StringDecryptor.decrypt("", ""), getLabel());
            obj.put(StringDecryptor.decrypt("", ""), isRestricted());
            obj.put(StringDecryptor.decrypt("", ""), getHostName());
           obj.put(StringDecryptor.decrypt("", ""), getExtra());
            obj.put(StringDecryptor.decrypt("", ""), getAdCount());
            obj.put(StringDecryptor.decrypt("", ""), getLimit());
            obj.put(StringDecryptor.decrypt("", ""), getSignature());
            obj.put(StringDecryptor.decrypt("", ""), getRetryInterval());
            obj.put(StringDecryptor.decrypt("", ""), getMode());
            obj.put(StringDecryptor.decrypt("", ""), isAutoPlay());
            obj.put(StringDecryptor.decrypt("", ""), isMuted());
            obj.put(StringDecryptor.decrypt("", ""), isVibrate());
            obj.put(StringDecryptor.decrypt("", ""), isShowAds());
            obj.put(StringDecryptor.decrypt("", ""), getDuration());
            obj.put(StringDecryptor.decrypt("", ""), getTaskCount());
            obj.put(StringDecryptor.decrypt("", ""), getLastSyncTime());
            obj.put(StringDecryptor.decrypt("", ""), isSyncEnabled());
            obj.put(StringDecryptor.decrypt("", ""), getLastTime());
            obj.put(StringDecryptor.decrypt("", ""), getRetryLimit());
            obj.put(StringDecryptor.decrypt("", ""), getLastCheckTime());
            obj.put(StringDecryptor.decrypt("", ""), getExpireTime());
            obj.put(StringDecryptor.decrypt("", ""), getStatus());
            obj.put(StringDecryptor.decrypt("", ""), isPushEnabled());
          obj.put(StringDecryptor.decrypt("", ""), getLevel());
            obj.put(StringDecryptor.decrypt("", ""), getStartTime());
           obj.put(StringDecryptor.decrypt("", ""), isDebugMode());
            obj.put(StringDecryptor.decrypt("", ""), isFullScreen());
           obj.put(StringDecryptor.decrypt("", ""), isLocked());
            obj.put(StringDecryptor.decrypt("", ""), isDarkMode());
          obj.put(StringDecryptor.decrypt("", ""), isNotify());
            // Serialised once, so the same string goes to whichever store accepts it.
            String str = obj.toString();
            try {
                MMKV.defaultMMKV().encode(StringDecryptor.decrypt("", ""), str);
            } catch (Throwable e) {
                // If MMKV throws, the string goes to SharedPreferences instead, written
                // asynchronously by apply(). readSettings copies it into MMKV later only if MMKV's
                // own value is empty.
                e.printStackTrace();
                AppUtils.getPreferences(context).edit().putString(StringDecryptor.decrypt("", ""), str).apply();
            }
        } catch (Exception e2) {
            // A failure while building the JSON is only logged, and nothing is stored.
            e2.printStackTrace();
        }
    }

   public long getLastTime() {
        return lastTime;
    }

   public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public int getAdCount() {
        return adCount;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

   public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public String getUserName() {
        return userName;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

   public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

   public int getDownloadCount() {
        return downloadCount;
    }

   public void setUserName(String userName) {
        this.userName = userName;
    }

   public String getExtra() {
        return extra;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Set this before save to decide whether userName, baseUrl and channelId are written.
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

   public long getDuration() {
        return duration;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

   public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getDownloadDir() {
        return downloadDir;
    }

    public void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
    }

    public int getLanguageIndex() {
        return languageIndex;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getMode() {
        return mode;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

   public long getExpireTime() {
        return expireTime;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public long getInstallTime() {
        return installTime;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public long getLastCheckTime() {
        return lastCheckTime;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

   public String getSignature() {
        return signature;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

   public int getOffset() {
        return offset;
    }

    public void setSyncEnabled(boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

   public int getLimit() {
        return limit;
    }

   public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

   public String getHostName() {
        return hostName;
    }

   public int getLevel() {
        return level;
    }

   public void setLanguageIndex(int languageIndex) {
        this.languageIndex = languageIndex;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    // Download counters: finished downloads (counted up to 10), prompts shown after them, the last item count
    private int completedCount;
    private int promptCount;
    private int selectedCount;

    public int getCompletedCount() {
        return completedCount;
    }

    /**
     * Returns the same field as getCompletedCount; setCompletedTotal is the setter for both.
     */
    public int getCompletedTotal() {
        return completedCount;
    }

    /**
     * These counters are not written by save or read by load, so each new instance starts them at
     * 0.
     */
    public void setCompletedTotal(int completedCount) {
        this.completedCount = completedCount;
    }

    public int getPromptCount() {
        return promptCount;
    }

    public void setPromptCount(int promptCount) {
        this.promptCount = promptCount;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }
}
