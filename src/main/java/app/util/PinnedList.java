/*
 * Keeps two ordered lists of integer ids, a short recent list and a queue, in one process-wide
 * instance. Both are persisted as a JSON object in app preferences under keys from
 * StringDecryptor. updateIds moves ids as they are queued (source 99) or handled (source 100),
 * removeId drops an id from both lists, and getIds merges them with recent ids first and no
 * repeats. When AppConfig.isDownloadOrderKept is false, every public method except save does
 * nothing or returns an empty list. Only the first three recent ids are read back, returned or
 * written out.
 */
package app.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.AppLogger;
import app.res.StringDecryptor;

public class PinnedList {

    private static PinnedList instance;
    /**
     * Most recent id first. Only indexes 0 to 2 are loaded, returned and saved, though the
     * in-memory list can hold a fourth entry until the next source-100 update trims it.
     */
    private ArrayList<Integer> recentIds = new ArrayList<Integer>();
    /**
     * Ids in the order they were queued, with no cap on length.
     */
    private ArrayList<Integer> queuedIds = new ArrayList<Integer>();
    /**
     * Static, so it outlives any single instance. A value of 0 forces the next write.
     */
    private static int lastHash = 0;

    private PinnedList(Context context) {
        load(context);
    }

    public static PinnedList getInstance(Context context) {
        if (instance == null) {
            instance = new PinnedList(context.getApplicationContext());
        }
        return instance;
    }

    private String readPrefs(Context context) {
        // Returns an empty string when the preference is absent. The JSONObject constructor in
        // load() then throws JSONException, which leaves both lists empty.
        return AppUtils.getPreferences(context).getString(StringDecryptor.decrypt("", ""), "");
    }

    private void load(Context context) {
        String content = readPrefs(context);
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(content);
            JSONArray jsonArr = jsonObj.optJSONArray(StringDecryptor.decrypt("", ""));
            // The i <= 2 bound loads at most three recent ids.
            for (int i = 0; i < jsonArr.length() && i <= 2; i++) {
                recentIds.add(jsonArr.optInt(i));
            }
            jsonArr = jsonObj.optJSONArray(StringDecryptor.decrypt("", ""));
            for (int i = 0; i < jsonArr.length(); i++) {
                queuedIds.add(jsonArr.optInt(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes when the JSON differs from the last written text, or when either hash is 0.
     */
    private void savePrefs(Context context, String content, boolean force) {
        int hash = content.hashCode();
        if (lastHash == 0 || hash == 0 || lastHash != hash) {
            lastHash = hash;
            AppUtils.getPreferences(context).edit().putString(StringDecryptor.decrypt("", ""), content).apply();
        }
    }

    /**
     * Example: recent [5, 7] and queued [7, 9] give [5, 7, 9]. The result is a fresh list, so
     * callers may change it.
     */
    public ArrayList<Integer> getIds(Context context) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        try {
            if (!AppConfig.isDownloadOrderKept(context))
                return ids;
            if (recentIds != null) {
                for (int i = 0; i < recentIds.size() && i <= 2; i++) {
                    ids.add(recentIds.get(i));
                }
            }
            if (this.queuedIds != null) {
                Iterator<Integer> iter = this.queuedIds.iterator();
                while (iter.hasNext()) {
                    Integer key = iter.next();
                    if (!ids.contains(key))
                        ids.add(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().logException(context, e);
        } catch (Error e) {
            e.printStackTrace();
            AppLogger.getInstance().logException(context, e);
        }
        return ids;
    }

    /**
     * Passing an Integer makes ArrayList.remove match by value, not by index, so id 4 is dropped
     * wherever it sits. The change is then saved.
     */
    public void removeId(Context context, Integer id) {
        try {
            if (!AppConfig.isDownloadOrderKept(context))
                return;
            if (recentIds != null) {
                recentIds.remove(id);
            }
            if (queuedIds != null) {
                queuedIds.remove(id);
            }
            save(context, true);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().logException(context, e);
        } catch (Error e) {
            e.printStackTrace();
            AppLogger.getInstance().logException(context, e);
        }
    }

    /**
     * Synchronized like updateIds, so a save never runs while updateIds is changing the lists.
     */
    public synchronized void save(Context context, boolean force) {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONArray jsonArr = new JSONArray();
            if (recentIds != null) {
                for (int i = 0; i < recentIds.size() && i <= 2; i++) {
                    jsonArr.put(recentIds.get(i));
                }
            }
            jsonObj.put(StringDecryptor.decrypt("", ""), jsonArr);
            // The whole queue is written, while the loop above caps the recent ids at three.
            jsonObj.put(StringDecryptor.decrypt("", ""), new JSONArray(queuedIds));
            savePrefs(context, jsonObj.toString(), force);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void updateIds(Context context, Integer id, int source) {
        try {
            if (!AppConfig.isDownloadOrderKept(context))
                return;
            // Source 99 queues an id only once and logs the id and source through CrashReporter.
            // Sources other than 99 and 100 are ignored.
            if (source == 99) {
                if (!queuedIds.contains(id)) {
                    queuedIds.add(id);
                    save(context, false);
                    CrashReporter.logMessage(context, StringDecryptor.decrypt("", "") + id + StringDecryptor.decrypt("", "") + source);
                }
            } else if (source == 100) {
                // Source 100 takes the id off the queue and puts it at the front of the recent
                // list, unless it is already among the first three. Example: with recent [1, 2, 3,
                // 4] and id 4, the size check drops the last entry to give [1, 2, 3], then 4 is
                // inserted to give [4, 1, 2, 3]; only [4, 1, 2] is saved.
                queuedIds.remove(id);
                boolean update = false;
                // Trims one entry only when more than three are held, which happens because
                // inserts below add at the front without removing anything.
                if (recentIds.size() > 3) {
                    recentIds.remove(recentIds.size() - 1);
                    update = true;
                }
                // Already among the first three: keep the current order
                if (recentIds.indexOf(id) >= 0 && recentIds.indexOf(id) <= 2) {

                } else if (recentIds.contains(id)) {
                    recentIds.remove(id);
                    recentIds.add(0, id);
                    update = true;
                } else {
                    recentIds.add(0, id);
                    update = true;
                }
                // Saves only when the recent list changed; removing the id from the queue alone
                // does not trigger a save here.
                if (update) {
                    save(context, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().logException(context, e);
        } catch (Error e) {
            e.printStackTrace();
            AppLogger.getInstance().logException(context, e);
        }
    }

}
