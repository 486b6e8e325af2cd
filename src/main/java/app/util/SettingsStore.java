/*
 * Holds eleven settings in memory, among them home page, image, popup and fullscreen flags, tab
 * limit and count, font size, text zoom, search engine, last tab and last sync time, and stores
 * them as one JSON string. getInstance creates a single instance on the application context, whose
 * constructor reads the string through loadJson and copies each key into its field. Setters change
 * only the fields, so saveSettings must be called to persist them. Reads and writes both use the
 * default MMKV store and switch to the app's SharedPreferences when MMKV throws.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import app.res.StringDecryptor;

import org.json.JSONObject;

public class SettingsStore {

    private String homePage = "";
    private boolean imagesEnabled;
    private boolean fullscreen;
    private boolean popupsBlocked;
    private int tabLimit;
    private int fontSize;
    private int tabCount;
    private int lastTabId = -1;
    private int searchEngine;
    private int textZoom;
    private long lastSyncTime = 0;

    private static SettingsStore instance;

    /**
     * Created lazily on the first call and kept for the process; the application context is used
     * so that no Activity is retained.
     */
    public static SettingsStore getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsStore(context.getApplicationContext());
        }
        return instance;
    }

    public SettingsStore(Context context) {
        loadSettings(context);
    }

    /**
     * Returns the JSON text stored in the default MMKV under a decrypted key, null when that entry
     * is missing; if MMKV throws, the SharedPreferences string under a decrypted key is returned
     * instead, with "" as its default.
     */
    private String loadJson(Context context) {
        try {
            MMKV mmkv = MMKV.defaultMMKV();
            return mmkv.decodeString(StringDecryptor.decrypt("",""));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            SharedPreferences pref = AppUtils.getPreferences(context);
            return pref.getString(StringDecryptor.decrypt("",""), "");
        }
    }

    /**
     * A missing or malformed string makes the JSONObject constructor throw before any setter runs,
     * so every field keeps its initial value (lastTabId -1, homePage "", all others zero or
     * false). In valid JSON each absent key takes the default given in its opt call.
     */
    private void loadSettings(Context context) {
        String json = loadJson(context);
        try {
            JSONObject jsonObject = new JSONObject(json);
            setImagesEnabled(jsonObject.optBoolean(
                    StringDecryptor.decrypt("",""),false
            ));
            setHomePage(jsonObject.optString(StringDecryptor.decrypt("","")
            ));
            setLastTabId(jsonObject.optInt(
                    StringDecryptor.decrypt("",""),-1));
            setLastSyncTime(jsonObject.optLong(
                    StringDecryptor.decrypt("","")));
            setPopupsBlocked(jsonObject.optBoolean(
                    StringDecryptor.decrypt("",""),false));
            setFontSize(jsonObject.optInt(
                    StringDecryptor.decrypt("",""),0));
            setFullscreen(jsonObject.optBoolean(
                    StringDecryptor.decrypt("",""),false));
            setTextZoom(jsonObject.optInt(
                    StringDecryptor.decrypt("",""),0));
            setTabCount(jsonObject.optInt(
                    StringDecryptor.decrypt("",""),0));
            setSearchEngine(jsonObject.optInt(StringDecryptor.decrypt("","")
            ,0));
            setTabLimit(jsonObject.optInt(
                    StringDecryptor.decrypt("",""),0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getSearchEngine() {
        return this.searchEngine;
    }

    public String getHomePage() {
        return this.homePage;
    }

    public long getLastSyncTime() {
        return this.lastSyncTime;
    }

    public int getLastTabId() {
        return this.lastTabId;
    }

    public int getTextZoom() {
        return this.textZoom;
    }

    public int getTabLimit() {
        return this.tabLimit;
    }

    public int getTabCount() {
        return this.tabCount;
    }

    public int getFontSize() {
        return this.fontSize;
    }

    public boolean isPopupsBlocked() {
        return this.popupsBlocked;
    }

    public boolean isImagesEnabled() {
        return this.imagesEnabled;
    }

    public boolean isFullscreen() {
        return this.fullscreen;
    }

    /**
     * Writes all eleven fields under the keys loadSettings reads; an exception while building the
     * object skips the write entirely.
     */
    public void saveSettings(Context context) {
        String json;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(StringDecryptor.decrypt("",""),
                    this.isImagesEnabled());
            jsonObject.put(StringDecryptor.decrypt("",""),
                    this.getHomePage());
            jsonObject.put(StringDecryptor.decrypt("",""),
                    this.getLastTabId());
            jsonObject.put(StringDecryptor.decrypt("",""),
                    this.getLastSyncTime());
            jsonObject.put(StringDecryptor.decrypt("",""),
                    this.isPopupsBlocked());
            jsonObject.put(StringDecryptor.decrypt("",""),
                    this.getFontSize());
            jsonObject.put(StringDecryptor.decrypt("",""),
                    this.isFullscreen());
            jsonObject.put(StringDecryptor.decrypt("",""),
                    this.getTextZoom());
            jsonObject.put(StringDecryptor.decrypt("",""),
                    this.getTabCount());
            jsonObject.put(StringDecryptor.decrypt("",""),
                    this.getSearchEngine());
            jsonObject.put(StringDecryptor.decrypt("",""),
                    this.getTabLimit());

            json = jsonObject.toString();
            try {
                MMKV mmkv = MMKV.defaultMMKV();
                mmkv.encode(StringDecryptor.decrypt(""
                        ,""), json);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                // The fallback commits with apply(), so the SharedPreferences write finishes
                // asynchronously.
                SharedPreferences pref = AppUtils.getPreferences(context);
                pref.edit().putString(StringDecryptor
                        .decrypt("",""),
                        json).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSearchEngine(int searchEngine) {
        this.searchEngine = searchEngine;
    }

    public void setPopupsBlocked(boolean popupsBlocked) {
        this.popupsBlocked = popupsBlocked;
    }

    public void setImagesEnabled(boolean imagesEnabled) {
        this.imagesEnabled = imagesEnabled;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void setHomePage(String homePage) {
        this.homePage = homePage;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public void setLastTabId(int lastTabId) {
        this.lastTabId = lastTabId;
    }

    public void setTextZoom(int textZoom) {
        this.textZoom = textZoom;
    }

    public void setTabLimit(int tabLimit) {
        this.tabLimit = tabLimit;
    }

    public void setTabCount(int tabCount) {
        this.tabCount = tabCount;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

}
