package app.download;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import app.res.StringDecryptor;

/**
 * What the download tests need of the host: a file server on loopback (any path serves the same body, honouring
 * Range), the engine's service started as Android starts it, free space, the notification manager, and time.
 */
public class DownloadHost implements AutoCloseable {
    public final byte[] body;
    /** The Range header of each request, in order. */
    public final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    /** Milliseconds between two 8 KB blocks, so that a download can be caught mid-way. */
    public volatile int delayMs;
    private HttpServer server;
    private static ServiceController<FileDownloadService.SharedMainProcessService> service;
    private static Application serviceApp;

    public DownloadHost(int size) throws IOException {
        body = new byte[size];
        new Random(size).nextBytes(body);
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's StatFs reports no free space: the engine would refuse every download.
        ShadowStatFs.registerStats("/", 100_000, 100_000, 100_000);
        // The app asks its application context for the notification manager under a hidden name (decrypt gives "");
        // the product code stays as it is, and the host serves the manager under that name.
        ShadowContextImpl base = Shadow.extract(app.getBaseContext());
        base.setSystemService(StringDecryptor.decrypt("", ""), app.getSystemService(NotificationManager.class));
        // The singleton keeps the manager of an earlier test's application.
        ReflectionHelpers.setStaticField(DownloadNotificationManager.class, "instance", null);
        // The engine's service of an earlier test went with its application: this one starts its own.
        if (FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().unBindService();
        }
        start(0);
    }

    private void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String name) {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort()
                + "/" + name;
    }

    /** The server goes away: open transfers break and new connections are refused. */
    public void stop() {
        server.stop(0);
    }

    /** The server is back, at the same address. */
    public void restart() throws IOException {
        start(server.getAddress().getPort());
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        ranges.add(range);
        int from = 0;
        int to = body.length - 1;
        if (range != null) {
            String[] bounds = range.substring("bytes=".length()).split("-", -1);
            from = Integer.parseInt(bounds[0]);
            to = bounds[1].isEmpty() ? to : Math.min(Integer.parseInt(bounds[1]), to);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        }
        exchange.getResponseHeaders().set("Content-Type", "video/mp4");
        exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int offset = from; offset <= to; offset += 8192) {
                out.write(body, offset, Math.min(8192, to + 1 - offset));
                out.flush();
                Thread.sleep(delayMs);
            }
        } catch (IOException | InterruptedException e) {
            // the client hung up (a pause), or the server stopped
        }
    }

    /**
     * Android creates the engine's service on its first start and hands each start to the same instance, and a
     * stopped service is destroyed; Robolectric only records the intents.
     */
    public static void startServices() {
        Application app = RuntimeEnvironment.getApplication();
        if (service != null && (serviceApp != app || shadowOf(app).getNextStoppedService() != null)) {
            service = null;
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, intent).create();
                serviceApp = app;
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /** Runs the main looper in step with real time (the downloads run on threads) until done. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            startServices();
        }
    }
}
