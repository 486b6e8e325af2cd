package app.download;

import android.app.Application;
import android.content.Context;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

/**
 * The download engine, FileDownloader, as the download code calls it. Tasks are keyed by their FileDownloader id
 * (PageKeyUtil.buildKey of the url and the path).
 */
public class DownloadEngine {
    private static DownloadEngine instance;
    private boolean timeoutSet;

    public static synchronized DownloadEngine getInstance() {
        if (instance == null) {
            instance = new DownloadEngine();
        }
        return instance;
    }

    public TransferTask create(String url) {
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

    public void updateEntry(int id, String path) {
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

    /**
     * The connect and read timeout of the engine's connections. The engine takes it when its service starts, so
     * it is set once, while the service does not run yet.
     */
    synchronized void setTimeout(int timeoutMs) {
        Context context = FileDownloadHelper.getAppContext();
        if (timeoutSet || context == null || isConnected()
                || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        timeoutSet = true;
        FileDownloader.setupOnApplicationOnCreate((Application) context.getApplicationContext())
                .connectionCreator(new FileDownloadUrlConnection.Creator(
                        new FileDownloadUrlConnection.Configuration().connectTimeout(timeoutMs).readTimeout(timeoutMs)))
                .commit();
    }
}
