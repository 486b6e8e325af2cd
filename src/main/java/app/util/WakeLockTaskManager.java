/*
 * Tracks running transfers in a map keyed by file path and holds one partial wake lock while that
 * map is non-empty. Every method locks on the single shared instance, so the map and the lock
 * change together. Callers add a task before calling acquireWakeLock and remove it before calling
 * releaseWakeLock. Acquire does nothing on an empty map, and release does nothing on a non-empty
 * one.
 */
package app.util;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import java.util.HashMap;

import app.download.TransferTask;

/**
 * The running downloads, keyed by file path, and the wake lock that keeps the CPU awake while there are any.
 */
public class WakeLockTaskManager {
    private static WakeLockTaskManager instance;

    /**
     * Keyed by file path: adding a second task for the same path replaces the first.
     */
    private final HashMap<String, TransferTask> tasks = new HashMap<>();
    private PowerManager.WakeLock wakeLock;

    public static synchronized WakeLockTaskManager getInstance() {
        if (instance == null) {
            instance = new WakeLockTaskManager();
        }
        return instance;
    }

    public synchronized void addTask(String path, TransferTask task) {
        if (!TextUtils.isEmpty(path) && task != null) {
            tasks.put(path, task);
        }
    }

    public synchronized void removeTask(String path) {
        if (!TextUtils.isEmpty(path)) {
            tasks.remove(path);
        }
    }

    /** A copy of the running tasks by file path. */
    public synchronized HashMap<String, TransferTask> getTasks() {
        // A shallow copy, so callers can iterate over it while other threads add or remove tasks;
        // the TransferTask objects themselves are shared.
        return new HashMap<>(tasks);
    }

    public synchronized int getTaskCount() {
        return tasks.size();
    }

    /** Holds the wake lock while downloads run. */
    public synchronized void acquireWakeLock(Context context) {
        if (context == null || tasks.isEmpty()) {
            return;
        }
        try {
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
                if (pm == null) {
                    return;
                }
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getPackageName() + ":downloads");
                // Not reference counted: one release frees it however many times it was acquired,
                // and the isHeld check below keeps acquire from running twice.
                wakeLock.setReferenceCounted(false);
            }
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Lets the wake lock go once no download runs. */
    public synchronized void releaseWakeLock(Context context) {
        if (!tasks.isEmpty()) {
            return;
        }
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
