package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.supprot.design.widgit.vo.Record;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import app.download.DownloadActions;
import app.download.DownloadNotificationManager;
import app.records.RecordDao;
import app.util.AppUtils;
import app.util.FileUtils;

/**
 * What a device gives the app, for the start command and the tests: a web server on loopback that serves files
 * (with ranges, 16 KB at a time, {@link #delayMs} apart), free space, the public Download folder inside the external
 * storage (Robolectric keeps them apart), the download engine's service once the app
 * asks for it, the NotificationManager under the name the app asks for (a hidden string, so ""), and media
 * metadata that know the length of each downloaded video (read with ffprobe). Robolectric's VideoView plays nothing.
 */
public final class Host {
    /** The page that record() says a file was found on. */
    public static final String PAGE = "http://localhost/watch";
    public static volatile int delayMs = 100;
    private static HttpServer server;
    private static final File SERVED = new File("target/served");

    private Host() {
    }

    /** The url of a copy of the file on the loopback server. */
    public static String serve(File file) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", exchange -> {
                byte[] body = Files.readAllBytes(new File(SERVED, exchange.getRequestURI().getPath()).toPath());
                String range = exchange.getRequestHeaders().getFirst("Range");
                int from = 0, to = body.length - 1;
                if (range != null) {
                    String[] part = range.substring("bytes=".length()).split("-", -1);
                    from = Integer.parseInt(part[0]);
                    to = part[1].isEmpty() ? to : Math.min(Integer.parseInt(part[1]), to);
                    exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
                }
                exchange.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
                try (OutputStream out = exchange.getResponseBody()) {
                    for (int off = from; off <= to; off += 16384) {
                        out.write(body, off, Math.min(16384, to + 1 - off));
                        out.flush();
                        Thread.sleep(delayMs);
                    }
                } catch (IOException | InterruptedException e) {
                    // the download was paused
                }
            });
            server.start();
        }
        SERVED.mkdirs();
        Files.copy(file.toPath(), new File(SERVED, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + file.getName();
    }

    /** A file made with ffmpeg under target/made: name.png a picture, else a 3 s video (of about 750 KB if big). */
    public static File make(String name, boolean big) throws Exception {
        File file = new File("target/made", name);
        file.getParentFile().mkdirs();
        String source = name.endsWith(".png") ? "testsrc=size=64x48" : big ? "testsrc2=duration=3:size=640x480" : "testsrc=duration=3:size=64x48";
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-nostdin", "-y", "-f", "lavfi", "-i", source,
                "-frames:v", name.endsWith(".png") ? "1" : "75", "-pix_fmt", "yuv420p", "-b:v", "2M", file.getPath())
                .inheritIO().start();
        if (ffmpeg.waitFor() != 0) {
            throw new IOException("ffmpeg failed on " + name);
        }
        return file;
    }

    /** Downloads the file through the app's pipeline (DownloadActions) as a record of that state (2 video, 3 image). */
    public static void download(int state, File file) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        device();
        String url = serve(file);
        String path = new File(FileUtils.getDownloadDir(app), file.getName()).getPath();
        if (state == 2) {
            Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath()).start();
            int ms = (int) (Double.parseDouble(new String(probe.getInputStream().readAllBytes()).trim()) * 1000);
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        }
        DownloadActions.enqueueDownload(app, AppUtils.createRecord(app, url, url, state, file.getName()));
    }

    /** Free space, the NotificationManager under the hidden name, and the public Download folder in the external storage. */
    private static void device() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000);
        shadowOf(app).setSystemService("", app.getSystemService(NotificationManager.class));
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
    }

    /**
     * Saves a copy of the file as a finished video (RecordDao, as the pipeline's end does) whose media url is cover:
     * a JSON cover is a download of several parts, the kind the completed tab offers to merge.
     */
    public static Record record(String cover, File file) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        device();
        Record record = AppUtils.createRecord(app, cover, PAGE, 2, file.getName());
        Files.copy(file.toPath(), record.getLocalFile(app).toPath(), StandardCopyOption.REPLACE_EXISTING);
        record.setIndex(2);
        record.setLength(RecordDao.getInstance().insertRecord(app, record));
        return record;
    }

    /**
     * Pauses the downloads that an earlier test left running (the engine outlives a test), drops the notification
     * manager that the app's notifier kept from an earlier test's app, and serves at full speed. The engine's
     * callbacks are posted one by one: a batch still queued when a test ends is dropped with the main looper's
     * queue, and the engine would wait for it forever.
     */
    public static void reset() throws ReflectiveOperationException {
        FileDownloader.disableAvoidDropFrame();
        FileDownloader.getImpl().pauseAll();
        Field notifier = DownloadNotificationManager.class.getDeclaredField("instance");
        notifier.setAccessible(true);
        notifier.set(null, null);
        delayMs = 0;
    }

    /** Starts the engine's service if the app asked for it, and runs the main looper for 10 ms. */
    public static void idle() {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        if (service != null && service.getComponent().getClassName().startsWith(FileDownloadService.class.getName())) {
            Robolectric.buildService(FileDownloadService.SharedMainProcessService.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Lets real time pass (downloads and ffmpeg run on their own threads) until done, for at most 20 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
        }
    }

    /** The finished record of that file name, or null. */
    public static Record finished(String fileName) {
        for (Record record : RecordDao.getInstance().listRecordsPage(RuntimeEnvironment.getApplication(), 100, 0)) {
            if (record.getFileName().equals(fileName)) {
                return record;
            }
        }
        return null;
    }
}
