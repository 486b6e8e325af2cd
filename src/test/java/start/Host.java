/*
 * Keeps static device and network state that outlives a single test. The served map, the server
 * and its port are shared: serve stores bytes, url builds an address from the current port, and
 * handle answers requests on the server's own threads. reset must run first in a test, since it
 * brings up the server on first use and rebuilds the services for the current application.
 * startServices turns the intents the app has started or stopped into live service instances and
 * must be called again whenever the app starts or stops one. download and record build on serve,
 * the app's pipeline and RecordDao to put files or finished records in place.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.supprot.design.widgit.vo.Record;

import androidx.core.content.FileProvider;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.PauseAllMarker;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import app.download.DownloadActions;
import app.download.DownloadNotificationManager;
import app.download.NotificationDispatcher;
import app.records.RecordDao;
import app.res.StringDecryptor;
import app.task.DownloadCallbacks;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.DownloadTask;
import app.util.FileUtils;
import app.util.SettingsStore;

/**
 * What the device and the network give the app, for the tests and the start command: a web server on loopback
 * that serves files (with ranges, 8 KB at a time, {@link #delayMs} apart), free space, the public Download folder
 * inside the external storage (Robolectric keeps them apart), the services the app starts (created and started as
 * Android does it: the download engine's), and the NotificationManager under the name the app asks for (a hidden
 * string, so "": the product code stays as it is, the host serves it). {@link #reset()} gives each test a fresh
 * device: singletons outlive a test in the same class loader.
 */
public final class Host {
    /** The page that record() says a file was found on. */
    public static final String PAGE = "http://localhost/watch";
    /** Milliseconds between two 8 KB blocks of a served file, so that a download can be caught mid-way. */
    public static volatile int delayMs;
    /** The Range header of each request since the reset, in order. */
    public static final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    /**
     * File name to bytes, read by handle on the server's pool threads, hence the concurrent map;
     * reset does not clear it, so a name served earlier stays served.
     */
    private static final Map<String, byte[]> served = new ConcurrentHashMap<>();
    /**
     * Live service instances keyed by component class name, all belonging to servicesApp.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * When the current application differs from this one, the old instances are destroyed before
     * any new intent is handled.
     */
    private static Application servicesApp;
    private static HttpServer server;
    /**
     * Zero until the first bind, so the system picks a free port then; restartServer afterwards
     * binds to the same one again.
     */
    private static int port;

    private Host() {
    }

    /**
     * A fresh device for the test, as a new process finds it: free space (Robolectric's StatFs reports none), the
     * Download folder, the engine's service of an earlier test gone with its application (this one starts its own).
     * The engine's callbacks are posted one by one: a batch still queued when a test ends is dropped with the main
     * looper's queue, and the engine would wait for it forever. The singletons that keep an earlier test's
     * application or state are dropped: the engine's "files converted" answer, the notifier and the download
     * callbacks (with their throttling times and retries), the scanner's listener, the settings (MMKV keeps none
     * here), FileProvider's roots.
     */
    public static void reset() throws IOException {
        // One million blocks total, free and available on the root, so space checks see room for
        // downloads.
        ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000);
        // External storage becomes the parent of the public Download folder, so that folder lies
        // inside it.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        FileDownloader.disableAvoidDropFrame();
        // Unbinding only a connected engine; its service belongs to an earlier application and
        // this test brings up its own.
        if (FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().unBindService();
        }
        // Destroys the previous application's services and creates any the app has already asked
        // for.
        startServices();
        ReflectionHelpers.setStaticField(FileDownloadUtils.class, "filenameConverted", null);
        ReflectionHelpers.setStaticField(DownloadNotificationManager.class, "instance", null);
        ReflectionHelpers.setStaticField(NotificationDispatcher.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadTask.class, "downloadListener", null);
        DownloadTask.clearBackoffs();
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        ReflectionHelpers.setStaticField(SettingsStore.class, "instance", null);
        DownloadCallbacks.listener = null;
        DownloadCallbacks.instance = null;
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Each test starts with full speed and an empty request log.
        delayMs = 0;
        ranges.clear();
        // The server survives reset; only stopServer clears it, so a test that stopped it gets it
        // back here, at the same port.
        if (server == null) {
            restartServer();
        }
    }

    /**
     * Pauses the downloads that the test left running or waiting for the engine, and lets their callbacks come in
     * while it lasts. Unconnected, the engine leaves a marker file that would pause a later service's downloads.
     */
    public static void finish() {
        FileDownloader.getImpl().pauseAll();
        PauseAllMarker.clearMarker();
        // 100 ms of idling delivers the pause callbacks before the test's loopers end.
        Ui.idle(100);
    }

    /**
     * The app asks its application context for the notification manager under a hidden name (""): the host serves it
     * there (only there: other hidden lookups stay unanswered).
     */
    public static void serveNotifications() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowContextImpl base = Shadow.extract(app.getBaseContext());
        // The app's own NotificationManager is registered on the base context under the name
        // StringDecryptor returns for these arguments; no other name is added.
        base.setSystemService(StringDecryptor.decrypt("", ""), app.getSystemService(NotificationManager.class));
    }

    /**
     * Android creates a service on its first start, hands each start to that instance, and destroys it when it is
     * stopped or its process ends (a test's application); Robolectric only records the intents.
     */
    public static void startServices() {
        Application app = RuntimeEnvironment.getApplication();
        if (servicesApp != app) {
            // Destroying every instance of the old application keeps its services from handling
            // intents of the new one.
            services.values().forEach(ServiceController::destroy);
            services.clear();
            servicesApp = app;
        }
        // Stops are handled before starts, so a stop followed by a start in the same batch ends
        // with a fresh instance rather than the destroyed one.
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            // Built and created once, with the first intent; later starts reach the same instance,
            // as on Android.
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(ReflectionHelpers.loadClass(app.getClassLoader(), name)
                        .asSubclass(Service.class), intent).create());
            }
            // Every start is passed with flags 0 and start id 1.
            services.get(name).withIntent(intent).startCommand(0, 1);
        }
    }

    /** Random bytes, the same for the same size. */
    public static byte[] bytes(int size) {
        byte[] body = new byte[size];
        // Seeding with the size makes bytes(n) reproducible, so a test and a server copy built
        // separately still compare equal.
        new Random(size).nextBytes(body);
        return body;
    }

    /** The url at which the server serves a copy of the file. */
    public static String serve(File file) throws IOException {
        return serve(file.getName(), Files.readAllBytes(file.toPath()));
    }

    /** The url at which the server serves these bytes under that name. */
    public static String serve(String name, byte[] body) {
        // Serving under a name already used replaces its bytes; the url depends only on the name
        // and the port.
        served.put(name, body);
        return url(name);
    }

    public static String url(String name) {
        // Built from the port last bound, so before the first restartServer it points at port 0.
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + "/" + name;
    }

    /** The server goes away: open transfers break and new connections are refused. */
    public static void stopServer() {
        // stop(0) closes at once without waiting for running exchanges; the null lets the next
        // reset or restartServer bring it back.
        server.stop(0);
        server = null;
    }

    /** The server is (back) up, at the same address. */
    public static void restartServer() throws IOException {
        // After the first run the stored port is reused, so urls handed out before a stopServer
        // stay valid.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // A cached pool gives each exchange its own thread, so one slow transfer does not hold up
        // a resumed or parallel request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", Host::handle);
        server.start();
        port = server.getAddress().getPort();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        // Cutting the leading slash gives back the name exactly as passed to serve.
        String name = exchange.getRequestURI().getPath().substring(1);
        byte[] body = served.get(name);
        // Unknown names get 404 with no body and are not logged in ranges.
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        ranges.add(range);
        int from = 0;
        int to = body.length - 1;
        if (range != null) {
            // Example with a 204800-byte body: "bytes=8192-" splits into "8192" and "" (the -1
            // limit keeps the empty end), so from is 8192, to stays 204799, and Content-Range
            // reads "bytes 8192-204799/204800"; an end past the body is cut to 204799.
            String[] bounds = range.substring("bytes=".length()).split("-", -1);
            from = Integer.parseInt(bounds[0]);
            to = bounds[1].isEmpty() ? to : Math.min(Integer.parseInt(bounds[1]), to);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        }
        String type = URLConnection.guessContentTypeFromName(name);
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        // A ranged request gets 206, any other 200; the length is the inclusive span, e.g.
        // 8192-204799 is 196608 bytes.
        exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
        try (OutputStream out = exchange.getResponseBody()) {
            // Example: 196608 bytes from offset 8192 go out as 24 full blocks; a span that does
            // not divide evenly ends with one shorter block.
            for (int offset = from; offset <= to; offset += 8192) {
                out.write(body, offset, Math.min(8192, to + 1 - offset));
                out.flush();
                // delayMs is volatile and read after each block, including the last, so lowering
                // it mid-transfer speeds up the rest.
                Thread.sleep(delayMs);
            }
        } catch (IOException | InterruptedException e) {
            // the client hung up (a pause), or the server stopped
        }
    }

    /** A file made with ffmpeg under target/made: name.png a picture, else a 3 s video (of about 750 KB if big). */
    public static File make(String name, boolean big) throws Exception {
        File file = new File("target/made", name);
        file.getParentFile().mkdirs();
        // A png gets a single test-pattern frame; a video gets 75 frames, at 640x480 when big and
        // 64x48 otherwise.
        String source = name.endsWith(".png") ? "testsrc=size=64x48" : big ? "testsrc2=duration=3:size=640x480" : "testsrc=duration=3:size=64x48";
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-nostdin", "-y", "-f", "lavfi", "-i", source,
                "-frames:v", name.endsWith(".png") ? "1" : "75", "-pix_fmt", "yuv420p", "-b:v", "2M", file.getPath())
                .inheritIO().start();
        // A non-zero exit fails the caller with the file's name.
        if (ffmpeg.waitFor() != 0) {
            throw new IOException("ffmpeg failed on " + name);
        }
        return file;
    }

    /**
     * Serves the file and downloads it through the app's pipeline (DownloadActions) as a record of that state
     * (2 video, 3 image); media metadata know the length of a video (read with ffprobe).
     */
    public static void download(int state, File file) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        serveNotifications();
        String url = serve(file);
        // The metadata is registered for this path, the download folder plus the file name, before
        // the file exists.
        String path = new File(FileUtils.getDownloadDir(app), file.getName()).getPath();
        if (state == 2) {
            Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath()).start();
            // ffprobe prints the duration in seconds, e.g. "3.000000" becomes 3000 ms.
            int ms = (int) (Double.parseDouble(new String(probe.getInputStream().readAllBytes()).trim()) * 1000);
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        }
        // The served url is given both as the media url and as the page argument.
        DownloadActions.enqueueDownload(app, AppUtils.createRecord(app, url, url, state, file.getName()));
    }

    /**
     * Saves a copy of the file as a finished video (RecordDao, as the pipeline's end does) whose media url is cover:
     * a JSON cover is a download of several parts, the kind the completed tab offers to merge.
     */
    public static Record record(String cover, File file) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Record record = AppUtils.createRecord(app, cover, PAGE, 2, file.getName());
        // The copy replaces any file already at the record's local path, so the same name can be
        // recorded twice.
        Files.copy(file.toPath(), record.getLocalFile(app).toPath(), StandardCopyOption.REPLACE_EXISTING);
        record.setIndex(2);
        record.setLength(RecordDao.getInstance().insertRecord(app, record));
        return record;
    }

    /** The finished record of that file name, or null. */
    public static Record finished(String fileName) {
        // Only the first page of 100 records is searched; a match beyond it gives null, and the
        // first of several records with that name wins.
        for (Record record : RecordDao.getInstance().listRecordsPage(RuntimeEnvironment.getApplication(), 100, 0)) {
            if (record.getFileName().equals(fileName)) {
                return record;
            }
        }
        return null;
    }
}
