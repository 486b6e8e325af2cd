/*
 * Decides whether a URL is blocked by testing it and its host against a series of rules. At
 * construction, two host sets are filled from raw resources on a background executor, so
 * shouldBlock can run before they are fully loaded. shouldBlock applies its rules in order and the
 * first decisive rule wins: the enabled flag, a config-gated prefix and substring match, a
 * suppression window for six hosts, a config-gated pair of reported hosts, the blocked set and
 * then the second set. suppressBriefly opens that window for three seconds.
 */
package app.util;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import app.download2.BackgroundExecutor;
import app.res.StringDecryptor;
import app.resources.RawRes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class UrlFilter {
    private static final String TAG = StringDecryptor.decrypt("","");
    private static final String PRIMARY_MARKER = StringDecryptor.decrypt("","");
    private static final String SECONDARY_MARKER = StringDecryptor.decrypt("","");
    /**
     * Static and shared by all instances. It is set by suppressBriefly and cleared 3000 ms later
     * by the handler.
     */
    public static boolean urlSuppressed = false;
    /**
     * Synchronized because the background loader adds entries while shouldBlock may already be
     * reading.
     */
    private final Set<String> blockedHosts = Collections.synchronizedSet(new HashSet<>());
    private final Set<String> trackedHosts = Collections.synchronizedSet(new HashSet<>());
    private boolean enabled;
    public UrlFilter(final Application application, boolean enabled) {
        // The sets are fresh for every instance, so each construction starts its own load.
        if (blockedHosts.isEmpty()) {
            loadBlockLists(application);
        }
        this.enabled = enabled;
    }

    private static String extractHost(String url) throws URISyntaxException {
        int startIndex = url.indexOf('/', "https://".length());
        if (startIndex != -1) {
            url = url.substring(0, startIndex);
        }
        URI uri = new URI(url);
        String host = uri.getHost();
        // Input with no parsable host, such as text without a scheme, is returned as cut.
        if (host == null) {
            return url;
        }
        // When the host starts with the decrypted prefix, its first four characters are removed.
        return host.startsWith(StringDecryptor.decrypt("","")) ? host.substring(4) : host;
    }

    private void loadBlockLists(final Application application) {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override public void run() {
                BufferedReader in = null;
                BufferedReader trackedIn = null;
                try {
                    in = new BufferedReader(new InputStreamReader(application.getResources().openRawResource(RawRes.BLOCKED_HOSTS)));
                    String line;
                    final long start = System.currentTimeMillis();
                    while ((line = in.readLine()) != null) {
                        // Empty lines and lines starting with a decrypted marker are skipped.
                        // Other lines are added verbatim without trimming, so they must equal
                        // extracted hosts exactly.
                        if (!TextUtils.isEmpty(line) && !line.startsWith(StringDecryptor.decrypt("",""))) {
                            blockedHosts.add(line);
                        }
                    }
                    trackedIn = new BufferedReader(new InputStreamReader(application.getResources().openRawResource(RawRes.ALLOWED_HOSTS)));
                    while ((line = trackedIn.readLine()) != null) {
                        if (!TextUtils.isEmpty(line) && !line.startsWith(StringDecryptor.decrypt("",""))) {
                            trackedHosts.add(line);
                        }
                    }
                    // Measures the time to load both files; it is logged only when both loads
                    // succeed.
                    final long duration = System.currentTimeMillis() - start;
                    Log.d(StringDecryptor.decrypt("",""), StringDecryptor.decrypt("","") + duration + StringDecryptor.decrypt("",""));
                } catch (IOException e) {
                    Log.wtf(StringDecryptor.decrypt("",""), StringDecryptor.decrypt("",""), e);
                } finally {
                    // Both readers are closed whether reading finished or failed; trackedIn is
                    // still null when the first file failed.
                    CommonUtils.closeStream(in);
                    CommonUtils.closeStream(trackedIn);
                }
            }});
    }

    public static void suppressBriefly() {
        urlSuppressed = true;
        try {
            // new Handler() uses the calling thread's Looper and throws on a thread without one,
            // so this must be called from such a thread; an exception here is only printed.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    urlSuppressed = false;
                }
            }, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean shouldBlock(Context context, String url) {
        if (!enabled || url == null) return false;
        // Only when AppConfig.cachedHeaders is true: a URL with the decrypted prefix that also
        // contains the decrypted substring is blocked before its host is parsed.
        if (AppConfig.cachedHeaders(context) && url.startsWith(StringDecryptor.decrypt("","")) && url.contains(StringDecryptor.decrypt("",""))) {
            return true;
        }
        String host;
        try {
            host = extractHost(url);
        } catch (URISyntaxException e) {
            Log.d(TAG, StringDecryptor.decrypt("","") + url + StringDecryptor.decrypt("",""), e);
            // A URL whose host cannot be parsed is allowed, not blocked.
            return false;
        }
        // While the suppression window is open, these six hosts bypass every later rule, including
        // the blocked set.
        if (urlSuppressed && (host.equals(StringDecryptor.decrypt("","")) || host.equals(StringDecryptor.decrypt("","")) || host.equals(StringDecryptor.decrypt("","")) || host.equals(StringDecryptor.decrypt("","")) || host.equals(StringDecryptor.decrypt("","")) || host.equals(StringDecryptor.decrypt("","")))) {
            return false;
        }
        // When AppConfig.cachedNameList is true, these two hosts are blocked and the full URL is
        // sent to CrashReporter.
        if (AppConfig.cachedNameList(context) && (host.equals(StringDecryptor.decrypt("","")) || host.equals(StringDecryptor.decrypt("","")))) {
            CrashReporter.logMessage(context, StringDecryptor.decrypt("","") + url);
            return true;
        }
        if (blockedHosts.contains(host)) {
            Log.d(TAG, StringDecryptor.decrypt("","") + url + StringDecryptor.decrypt("",""));
            return true;
        }
        // A host in the second list is also blocked, and it is logged and recorded with
        // ReportHelper under its host name.
        boolean hit = trackedHosts.contains(host);
        if (hit) {
            Log.d(TAG, StringDecryptor.decrypt("","") + url + StringDecryptor.decrypt("",""));
            app.util.ReportHelper.recordEvent(context, StringDecryptor.decrypt("",""), host);
        }
        return hit;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
