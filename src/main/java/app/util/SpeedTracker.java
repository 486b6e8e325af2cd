/*
 * Measures transfer speed per string key from byte totals reported over time. One SpeedSample per
 * key is kept in a static map created on first use. recordSample starts or restarts a key's
 * window, computeSpeed divides the bytes gained by the milliseconds since the window start, and
 * removeEntry drops the key.
 */
package app.util;

import android.text.TextUtils;

import java.util.HashMap;

import speed.SpeedSample;

public class SpeedTracker {

    /**
     * Maps each key to the sample of its current window; null until ensureMap runs.
     */
    private static HashMap<String, SpeedSample> entries;

    /**
     * A new key starts a window at the current time with totalBytes. An existing key restarts only
     * when its window is older than 6000 ms, so each window spans at most about six seconds before
     * the next sample restarts it.
     */
    public static void recordSample(String key, long totalBytes) {
        if (TextUtils.isEmpty(key))
            return;
        ensureMap();

        SpeedSample s = entries.get(key);
        if (s == null) {
            entries.put(key, new SpeedSample(System.currentTimeMillis(), totalBytes));
        } else {
            if (System.currentTimeMillis() - s.getStartTime() > 6000) {
                s.setStartTime(System.currentTimeMillis());
                s.setStartBytes(totalBytes);
            }
        }
    }

    /**
     * Does not create the map, so it returns false before any sample is recorded.
     */
    public static boolean hasEntry(String key) {
        if (!TextUtils.isEmpty(key) && entries != null) {
            return entries.containsKey(key);
        }
        return false;
    }

    /**
     * Example: 51200 bytes gained over 1000 ms gives 51.2, which becomes 51 after adding 0.5 and
     * truncating, and is returned as 52224 after multiplying by 1024. Empty or unknown keys, a
     * start time of 0, or a zero duration give 0.
     */
    public static long computeSpeed(String key, long totalBytes) {
        if (TextUtils.isEmpty(key)) {
            return 0L;
        }

        ensureMap();

        SpeedSample s = entries.get(key);
        if (s == null) {
            return 0L;
        }

        long speed = 0L;
        if (s.getStartTime() != 0) {
            long duration = System.currentTimeMillis() - s.getStartTime();
            if (duration != 0) {
                speed = (long) ((totalBytes - s.getStartBytes()) * 1.0 / duration + 0.5);
            }
        }

        return speed * 1024;
    }

    private static void ensureMap() {
        if (entries == null)
            entries = new HashMap<String, SpeedSample>(3);
    }

    /**
     * Sets only the current byte count on an existing sample. computeSpeed uses its own totalBytes
     * argument, not this value.
     */
    public static void updateSample(String key, long totalBytes) {
        if (hasEntry(key)) {
            SpeedSample s = entries.get(key);
            if (s != null)
                s.setCurrentBytes(totalBytes);
        }
    }

    public static void removeEntry(String key) {
        if (entries != null && !TextUtils.isEmpty(key)) {
            entries.remove(key);
        }
    }

}
