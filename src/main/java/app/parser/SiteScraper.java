/*
 * Scrapes a page by looking for an element whose source URL belongs to a supported host, fetching
 * that URL and reading its media links; otherwise it hands the page to parseEntries.
 * scrapeEmbedded sets the shared fields for base URL, title, timeout and referer. fetchResults and
 * the background tasks of collectJsonLinks read those fields when building items, so they rely on
 * scrapeEmbedded having run first. fetchResults tries source elements before an embedded JSON
 * object; on the JSON path it starts five background lookups and waits on a latch until all have
 * finished, with each URL passed through resolveRedirects.
 */
package app.parser;

import android.content.Context;
import android.text.TextUtils;

import app.download2.BackgroundExecutor;
import app.download2.NetUtils;
import app.download2.TlsSocketFactory;
import app.log.AppLogger;
import app.res.StringDecryptor;
import app.model.MediaItem2;
import app.net.HttpClient;
import org.jsoup.Jsoup;
import app.support.SupportChecker;
import app.http.HttpRequest;
import app.http.HttpResponse;

import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.json.JSONObject;

/**
 * SiteScraper — follows an embedded player on a supported host and reads its
 * media links; falls back to the generic entry parsing of {@link BaseParser}.
 */
public class SiteScraper extends BaseParser {

        /**
         * Title for items built from the embedded page: the settings title when present, otherwise
         * the caller's.
         */
        private String defaultTitle;
        /**
         * Page URL given to scrapeEmbedded, used as the source page of every item built here.
         */
        private String baseUrl2;
        private String referer = "";
        /**
         * Milliseconds; assigned only when the setting parses, so otherwise it keeps any earlier
         * value on this instance.
         */
        private int timeoutMs = 0;

        /**
         * Exceptions from any step are printed and logged via AppLogger, and the list gathered up
         * to that point is returned.
         */
        public ArrayList<MediaItem2> scrapeEmbedded(Context ctx, String pageTitle, String input, String extra) {
                ArrayList<MediaItem2> results = new ArrayList<>();
                baseUrl2 = input;

                try {
                        Document doc = Jsoup.parse(extra);

                        // ════════════════════════════════════════════
                        // 1. Page settings
                        // ════════════════════════════════════════════
                        referer = extractField(ctx, doc, StringDecryptor.decrypt("", ""));

                        String title = extractField(ctx, doc, StringDecryptor.decrypt("", ""));
                        if (!TextUtils.isEmpty(title)) {
                                defaultTitle = title;
                        } else {
                                defaultTitle = pageTitle;
                        }

                        String tStr = extractField(ctx, doc, StringDecryptor.decrypt("", ""));
                        if (!TextUtils.isEmpty(tStr)) {
                                // The setting is in seconds, so "20" gives 20000 ms.
                                try { timeoutMs = Integer.parseInt(tStr) * 1000; }
                                catch (Exception e) { e.printStackTrace(); }
                        }

                        // ════════════════════════════════════════════
                        // 2. Embedded sources on a supported host
                        // ════════════════════════════════════════════
                        Iterator<Element> iterator = doc.select(StringDecryptor.decrypt("", "")).iterator();
                        while (iterator.hasNext()) {
                                Element el = iterator.next();
                                if (el == null) continue;
                                // Only the first element with a supported source is followed. The
                                // loop stops there even when fetching it yields nothing, and the
                                // generic parsing below then takes over.
                                if (el.hasAttr(StringDecryptor.decrypt("", ""))) {
                                        String src = el.attr(StringDecryptor.decrypt("", ""));
                                        boolean matched = SupportChecker.isSupported(ctx, src);
                                        if (matched) {
                                                results = fetchResults(ctx, src);
                                                break;
                                        }
                                }
                        }

                        // ════════════════════════════════════════════
                        // 3. Generic parsing when nothing was found
                        // ════════════════════════════════════════════
                        if (results.isEmpty()) {
                                // parseEntries gets the stored page URL, timeout and referer, but
                                // the caller's pageTitle rather than the settings title.
                                results = parseEntries(baseUrl2, extra, pageTitle, timeoutMs, referer);
                        }

                } catch (Exception e) {
                        e.printStackTrace();
                        AppLogger.getInstance().logException(ctx, e);
                }

                return results;
        }

        /**
         * Fetch the embedded page and collect its media links.
         */
        private ArrayList<MediaItem2> fetchResults(Context ctx, String src) {
                ArrayList<MediaItem2> results = new ArrayList<>();
                HttpResponse resp = null;
                try {
                        HttpRequest req = new HttpRequest.HttpRequestBuilder()
                                .url(src)
                                .build();
                        resp = HttpClient.getInstance().newCall(req).execute();
                        // A non-success status returns an empty list without trying the JSON path.
                        if (resp.isSuccessful()) {
                                String html = resp.body().string();
                                Document doc = Jsoup.parse(html);

                                Iterator<Element> boxes = doc.getElementsByTag(StringDecryptor.decrypt("", "")).iterator();
                                // each further source gets a higher quality value
                                int quality = 360;
                                int position = 1;
                                while (boxes.hasNext()) {
                                        Element box = boxes.next();
                                        if (box != null) {
                                                String url = box.attr(StringDecryptor.decrypt("", ""));
                                                if (!TextUtils.isEmpty(url)) {
                                                        // Quality grows with each URL found: the first gets
                                                        // 360, the second 720 and the third 1080. Elements
                                                        // without the attribute do not advance the position.
                                                        quality = 360 * position;
                                                        position++;
                                                        results.add(NetUtils.createDownloadTask(url, baseUrl2, defaultTitle, quality, timeoutMs, referer));
                                                }
                                        }
                                }

                                // Fall back to the embedded JSON only if no source elements were found
                                if (results.isEmpty()) {
                                    Pattern p = Pattern.compile(StringDecryptor.decrypt("", ""), Pattern.DOTALL);
                                    Matcher m = p.matcher(html);
                                    if (m.find()) {
                                        // The captured fragment is extended with fixed text and
                                        // parsed as one JSON object; a parse error ends this path
                                        // through the outer catch.
                                        String grp = m.group(1) + StringDecryptor.decrypt("", "");
                                        JSONObject obj = new JSONObject(grp);

                                        // The count of five matches the five collectJsonLinks
                                        // calls below. Each task counts down once whether or not
                                        // it adds an item, so await returns only after all five
                                        // have finished.
                                        CountDownLatch latch = new CountDownLatch(5);
                                        collectJsonLinks(obj, StringDecryptor.decrypt("", ""), results, latch);
                                        collectJsonLinks(obj, StringDecryptor.decrypt("", ""), results, latch);
                                        collectJsonLinks(obj, StringDecryptor.decrypt("", ""), results, latch);
                                        collectJsonLinks(obj, StringDecryptor.decrypt("", ""), results, latch);
                                        collectJsonLinks(obj, StringDecryptor.decrypt("", ""), results, latch);
                                        // Blocks the calling thread until then; item order in the
                                        // list follows task completion, not call order.
                                        latch.await();
                                    }
                                }
                        }
                } catch (Throwable e) {
                        e.printStackTrace();
                } finally {
                        // Closing in finally releases the response whichever path was taken.
                        if (resp != null) resp.close();
                }
                return results;
        }

        /**
         * Resolve redirects for a quality URL from JSON on a background thread.
         */
        private void collectJsonLinks(
                final JSONObject obj,
                final String qualityKey,
                final ArrayList<MediaItem2> results,
                final CountDownLatch latch) {
                // Runs on the shared background executor so the five redirect lookups can proceed
                // in parallel.
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                                try {
                                        // A missing key adds nothing but still reaches the
                                        // countdown in finally.
                                        if (obj.has(qualityKey)) {
                                                String url = resolveRedirects(obj.optString(qualityKey));
                                                // Only URLs that have the required prefix after
                                                // redirect resolution become items.
                                                if (!TextUtils.isEmpty(url) && url.startsWith(StringDecryptor.decrypt("", ""))) {
                                                        // The quality label is read from a companion key
                                                        // formed by appending fixed text to qualityKey.
                                                        int q = MediaItem2.parseQuality(obj.optString(qualityKey + StringDecryptor.decrypt("", "")));
                                                        MediaItem2 item = NetUtils.createDownloadTask(url, baseUrl2, defaultTitle, q, timeoutMs, referer);
                                                        // Locking on the list is needed because several
                                                        // tasks may add to it at the same time.
                                                        synchronized (results) {
                                                                results.add(item);
                                                        }
                                                }
                                        }
                                } catch (Exception e) {
                                        e.printStackTrace();
                                } finally {
                                        // Counting down in finally keeps the await in fetchResults
                                        // from blocking forever when a task throws.
                                        latch.countDown();
                                }
                        }
                });
        }

        /**
         * Follow up to five redirects to get the direct download URL.
         */
        private String resolveRedirects(String url) {
                // Empty or null input returns an empty string without any network call.
                if (TextUtils.isEmpty(url)) return "";
                try {
                        // Platform default trust store
                        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                        tmf.init((KeyStore) null);
                        X509TrustManager tm = null;
                        // The first X509TrustManager found is passed to TlsSocketFactory on every
                        // hop; if none is found, tm stays null.
                        for (TrustManager candidate : tmf.getTrustManagers()) {
                                if (candidate instanceof X509TrustManager) {
                                        tm = (X509TrustManager) candidate;
                                        break;
                                }
                        }

                        String currentUrl = url;
                        // At most five requests are made; after the fifth, the last redirect
                        // target is returned even if it would redirect again.
                        for (int i = 0; i < 5; i++) {
                           HttpsURLConnection conn = null;
                           try {
                                // Spaces in the URL are replaced with fixed text before it is
                                // parsed.
                                conn = (HttpsURLConnection) new URL(currentUrl.replace(" ", StringDecryptor.decrypt("", ""))).openConnection();
                                conn.setRequestMethod(StringDecryptor.decrypt("", ""));
                                // Automatic following is off so that each hop's status and
                                // redirect header can be read here.
                                conn.setInstanceFollowRedirects(false);
                                conn.setConnectTimeout(6000);
                                conn.setReadTimeout(6000);
                                conn.setSSLSocketFactory(new TlsSocketFactory(tm));
                                int code = conn.getResponseCode();
                                // Statuses 301 to 399 count as a redirect, and the header value
                                // becomes the next URL. Any other status, including 200 and 300,
                                // ends the walk with the current URL.
                                if (code > 300 && code < 400) {
                                        currentUrl = conn.getHeaderField(StringDecryptor.decrypt("", ""));
                                } else {
                                        return currentUrl;
                                }
                           } catch (Exception e) {
                                e.printStackTrace();
                           } finally {
                                if (conn != null) conn.disconnect();
                           }
                        }
                        return currentUrl;
                } catch (Exception e) {
                        e.printStackTrace();
                        // If setting up the trust manager fails, the original URL is returned
                        // unresolved.
                        return url;
                }
        }
}
