/*
 * Routes the download code's calls to the FileDownloader singleton, so that no other class uses it
 * directly. setup() must run first, in Application.onCreate. It registers a connection creator
 * that reads the shared timeoutMs each time a connection is opened. Tasks set that timeout through
 * TransferTask, and they are created, started, reset and queried by id here.
 */
package app.download;

import android.app.Application;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;

/**
 * The download engine, FileDownloader, as the download code calls it. Tasks are keyed by their FileDownloader id
 * (FileDownloadUtils.generateId of the url and the path).
 */
public class DownloadEngine {
    private static DownloadEngine instance;
    /**
     * Volatile because TransferTask writes it on the caller's thread, while the connection creator
     * reads it on FileDownloader's threads. A value of 0 keeps the connection's default timeouts.
     */
    private volatile int timeoutMs;

    public static synchronized DownloadEngine getInstance() {
        if (instance == null) {
            instance = new DownloadEngine();
        }
        return instance;
    }

    public TransferTask create(String url) {
        // Every new task is wrapped at once, so its TransferTask is stored in the task's keyed tag
        // from the start.
        return TransferTask.of(FileDownloader.getImpl().create(url));
    }

    /** Starts the queued tasks of this listener, one after the other when serial is set. */
    public boolean start(DownloadListener listener, boolean serial) {
        return FileDownloader.getImpl().start(listener, serial);
    }

    public boolean isConnected() {
        return FileDownloader.getImpl().isServiceConnected();
    }

    /** Starts the engine's service; tasks started before it runs wait for it. */
    public void connect() {
        FileDownloader.getImpl().bindService();
    }

    /** Forgets the task and deletes its partial file, so that it starts again from the beginning. */
    public void resetTask(int id, String path) {
        FileDownloader.getImpl().clear(id, path);
    }

    public long getTotalSize(int id) {
        return FileDownloader.getImpl().getTotal(id);
    }

    public long getDownloadedSize(int id) {
        return FileDownloader.getImpl().getSoFar(id);
    }

    public byte getStatus(int id) {
        return FileDownloader.getImpl().getStatusIgnoreCompleted(id);
    }

    /** The connect and read timeout of the engine's connections, from the next connection on. */
    void setTimeout(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /**
     * Sets the engine up, at the start of the app: its service must not run yet, or it would keep the database it
     * started with while the downloads took another. Its connections take the timeout the tasks ask for.
     */
    public static void setup(Application application) {
        FileDownloader.setupOnApplicationOnCreate(application)
                .connectionCreator(url -> {
                    FileDownloadUrlConnection.Configuration configuration = new FileDownloadUrlConnection.Configuration();
                    // Read through the singleton for each connection, so a timeout set after setup
                    // still applies to later connections. Zero or negative values keep the
                    // Configuration's own defaults.
                    int timeoutMs = getInstance().timeoutMs;
                    if (timeoutMs > 0) {
                        configuration.connectTimeout(timeoutMs).readTimeout(timeoutMs);
                    }
                    return new FileDownloadUrlConnection(url, configuration);
                })
                .commit();
    }
}
