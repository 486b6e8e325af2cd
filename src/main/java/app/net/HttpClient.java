/*
 * Lazily builds two OkHttp clients and hands the same instances to every caller. Both getters are
 * synchronized on the class, so concurrent first calls still build each client once. The compat
 * client is derived from the base one through newBuilder, so it keeps the retry setting and shares
 * the base client's connection pool and dispatcher.
 */
package app.net;

import java.util.Arrays;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

/**
 * The app's shared OkHttp clients for the page, playlist and probe requests.
 */
public class HttpClient {
    private static OkHttpClient client;
    private static OkHttpClient compatClient;

    public static synchronized OkHttpClient getInstance() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .build();
        }
        return client;
    }

    /** The same client that also accepts the older TLS cipher suites, for devices before Android 10. */
    public static synchronized OkHttpClient getCompatClient() {
        if (compatClient == null) {
            // OkHttp allows only MODERN_TLS and CLEARTEXT by default. Adding COMPATIBLE_TLS
            // between them lets a handshake fall back to the wider cipher set, while CLEARTEXT
            // keeps plain http working.
            compatClient = getInstance().newBuilder()
                    .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS,
                            ConnectionSpec.CLEARTEXT))
                    .build();
        }
        return compatClient;
    }
}
