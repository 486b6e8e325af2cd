/*
 * Holds one string value in a lazily created process-wide instance. The value is loaded from a
 * JSON file in an app files subdirectory when the instance is first built, and written back by
 * save(). It sits under one JSON key taken from StringDecryptor. setValue changes memory only, so
 * callers must call save() to persist it. lastHash lets save() skip the write when the JSON has
 * not changed.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import app.log.AppLogger;
import app.res.StringDecryptor;

public class ConfigStore {

    private static ConfigStore instance;
    private String value;
    /**
     * hashCode of the last JSON text read from or written to the file.
     */
    private long lastHash;

    private ConfigStore(Context context) {
        load(context);
    }

    /**
     * The first call builds the instance with the application context and loads the file. Later
     * calls return that instance and ignore their argument.
     */
    public static ConfigStore getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A missing directory or file yields an empty string, so value stays null. Read or parse
     * errors are printed, logged through AppLogger, and leave value as it was.
     */
    private void load(Context context) {
        try {
            String content = readStoredJson(context);
            lastHash = content.hashCode();
            if (!TextUtils.isEmpty(content)) {
                JSONObject jsonObj = new JSONObject(content);
                // optString falls back to an empty string when the key is absent.
                setValue(jsonObj.optString(StringDecryptor.decrypt("", ""), ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().logException(context, e);
        }
    }

    public void save(Context context) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put(StringDecryptor.decrypt("", ""), getValue());
            long hash = jsonObj.toString().hashCode();
            // Comparing hashes avoids rewriting the file when the serialized value is unchanged.
            if (lastHash != hash) {
                lastHash = hash;
                writeStoredJson(context, jsonObj.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().logException(context, e);
        }
    }

    private String readStoredJson(Context context) {
        File dir = FileUtils.ensureFilesSubdir(context, StringDecryptor.decrypt("", ""));
        if (dir.exists()) {
            File file = new File(dir, StringDecryptor.decrypt("", ""));
            if (file.exists()) {
                return FileUtils.readFile(file.getAbsolutePath());
            }
        }
        // An empty string means there is no stored data; load() then skips parsing.
        return "";
    }

    private void writeStoredJson(Context context, String json) throws IOException {
        File dir = FileUtils.ensureFilesSubdir(context, StringDecryptor.decrypt("", ""));
        File file = new File(dir, StringDecryptor.decrypt("", ""));
        // The file is created first when absent, then the whole JSON text is written to it.
        if (!file.exists())
            file.createNewFile();
        FileUtils.writeFile(json, file.getAbsolutePath());
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
