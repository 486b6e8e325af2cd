/*
 * Fetches and reads text playlists for download entries, using OkHttp through the shared
 * HttpClient. parsePlaylistDetailed requests a playlist, checks its header line and walks it line
 * by line. Variant lines trigger loadSegmentInfo, which fetches that variant and fills a MediaItem
 * through parseSegments. Segment lines go through appendSegmentLine into the entry for the
 * playlist itself, and key lines fetch key bytes as hex via fetchBody. Static state is shared by
 * all callers: cookieHeader is added to every request when set, and lastBasePath remembers a
 * rejected playlist folder so that similar URLs are later skipped without a request.
 */
package app.download2;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.log.AppLogger;
import app.model.MediaItem;
import app.model.MediaItem2;
import app.net.HttpClient;
import app.res.StringDecryptor;
import okhttp3.Request;
import okhttp3.Response;

public class PlaylistParser {
    /**
     * Set only when parsePlaylistDetailed rejects a playlist by its body check. It holds that URL
     * up to, but not including, its last '/'.
     */
    private static String lastBasePath;

    /**
     * When non-empty, added as an extra header on every request this class builds, in addition to
     * any per-call cookies.
     */
    public static String cookieHeader;

    public static String userAgent;

    /**
     * Splits the byte into its high and then its low nibble, masking so sign extension is dropped.
     * Byte 0xA5 (-91) gives 'a' and '5', since forDigit yields lowercase letters.
     */
    private static String toHexPair(byte b) {
        char[] buf = new char[2];
        buf[0] = Character.forDigit((b >> 4) & 0x0F, 16);
        buf[1] = Character.forDigit(b & 0x0F, 16);
        return new String(buf);
    }

    /**
     * Writes two characters per byte in input order, so {0x0F, 0x10} gives "0f10" and an empty
     * array gives "".
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(toHexPair(b));
        return sb.toString();
    }

    /**
     * Returns the whole response body as lowercase hex. It returns "" when the response is not
     * successful or anything throws, so "" is the failure signal that the key-line callers test
     * for. Each optional header is added only when its value is non-empty.
     */
    public static String fetchBody(Context ctx, String url, String referer, String cookies, String userAgent) {
        try {
            Request.Builder builder = new Request.Builder().url(url);
            if (!TextUtils.isEmpty(referer)) builder.addHeader(StringDecryptor.decrypt("", ""), referer);
            if (!TextUtils.isEmpty(cookies)) builder.addHeader(StringDecryptor.decrypt("", ""), cookies);
            if (!TextUtils.isEmpty(userAgent)) builder.addHeader(StringDecryptor.decrypt("", ""), userAgent);
            if (!TextUtils.isEmpty(cookieHeader)) builder.addHeader(StringDecryptor.decrypt("", ""), cookieHeader);

            Request req = builder.build();
            Response resp = HttpClient.getInstance().newCall(req).execute();
            String body = "";
            if (resp.isSuccessful()) {
                byte[] bytes = resp.body().bytes();
                body = toHex(bytes);
            } else {
                resp.close();
            }
            return body;
        } catch (Throwable t) {
            t.printStackTrace();
            return "";
        }
    }

    /**
     * Checks three cases in order. A candidate starting with the first prefix is returned
     * unchanged, and one starting with the second prefix is appended to baseHost. Anything else is
     * appended to basePrefix, so "seg1" with basePrefix "/a/b/" gives "/a/b/seg1".
     */
    public static String absolutize(String candidate, String baseHost, String basePrefix) {
        if (candidate.startsWith(StringDecryptor.decrypt("", ""))) return candidate;
        if (candidate.startsWith(StringDecryptor.decrypt("", ""))) return baseHost + candidate;
        return basePrefix + candidate;
    }

    /**
     * Tries group 1 of the first pattern as an integer. A result under 120, including 0 when the
     * pattern does not match, falls back to group 2 of the second pattern, parsed by
     * MediaItem2.parseHeight. A final 0 becomes 1080, so a line matching neither pattern reports
     * 1080.
     */
    public static int parseResolution(String line) {
        int res = 0;
        try {
            Pattern p = Pattern.compile(StringDecryptor.decrypt("", ""));
            Matcher m = p.matcher(line);
            if (m.find()) {
                try { res = Integer.parseInt(m.group(1)); } catch (Exception e) { e.printStackTrace(); }
            }
            if (res < 120) {
                Pattern p2 = Pattern.compile(StringDecryptor.decrypt("", ""));
                Matcher m2 = p2.matcher(line);
                if (m2.find()) res = MediaItem2.parseHeight(m2.group(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res == 0 ? 1080 : res;
    }

    /**
     * Same as parsePlaylistDetailed, with no referer, cookies or user agent.
     */
    public static ArrayList<MediaItem> parsePlaylist(Context ctx, int initialRes, String url, ArrayList<MediaItem2> parentItems) {
        return parsePlaylistDetailed(ctx, initialRes, url, parentItems, "", "", "");
    }

    /**
     * Returns the variants found in the playlist first. If the playlist held segments itself, one
     * entry for url at initialRes follows them. An empty list means nothing usable was found,
     * which is also the result on any thrown error.
     */
    public static ArrayList<MediaItem> parsePlaylistDetailed(Context ctx, int initialRes, String url, ArrayList<MediaItem2> parentItems,
                                                             String referer, String cookies, String userAgent) {
        ArrayList<MediaItem> result = new ArrayList<>();
        if (TextUtils.isEmpty(url)) return result;

        // Skip URLs that differ in fewer than a third of their characters from a previously rejected path
        if (!TextUtils.isEmpty(lastBasePath) && url.length() > lastBasePath.length()) {
            // Only URLs longer than the stored path are compared. With a stored path of 30
            // characters, a url differing in 9 of its first 30 characters is skipped (9 < 10),
            // while 10 or more differences let the request go ahead.
            int diff = 0;
            for (int i = 0; i < lastBasePath.length(); i++) {
                if (lastBasePath.charAt(i) != url.charAt(i)) diff++;
            }
            if (diff < lastBasePath.length() / 3) return result;
        }

        MediaItem current = new MediaItem();
        current.setQuality(initialRes);

        try {
            Request.Builder b = new Request.Builder();
            b.url(url);
            if (!TextUtils.isEmpty(referer)) b.addHeader(StringDecryptor.decrypt("", ""), referer);
            if (!TextUtils.isEmpty(cookies)) b.addHeader(StringDecryptor.decrypt("", ""), cookies);
            if (!TextUtils.isEmpty(userAgent)) b.addHeader(StringDecryptor.decrypt("", ""), userAgent);
            if (!TextUtils.isEmpty(cookieHeader)) b.addHeader(StringDecryptor.decrypt("", ""), cookieHeader);

            boolean realIpCheck = false;
            // The flag is kept so that every variant request loadSegmentInfo makes for this
            // playlist carries the same extra header.
            if (url.contains(StringDecryptor.decrypt("", ""))) {
                b.addHeader(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
                realIpCheck = true;
            }

            Request req = b.build();
            // Below Android 10 (API 29) the compat client is used; otherwise the shared instance.
            Response resp = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? HttpClient.getCompatClient().newCall(req).execute() : HttpClient.getInstance().newCall(req).execute();

            String defaultKey = "";
            String defaultIV = "";
            if (resp.isSuccessful()) {
                try {
                    String contentLength = resp.header(StringDecryptor.decrypt("", ""));
                    // A declared length above 0x300000 bytes (3 MiB) is refused before the body is
                    // read. A missing or unparsable header lets the body through.
                    if (contentLength != null && Long.parseLong(contentLength) > 0x300000L) {
                        resp.close();
                        return result;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String bodyText = resp.body().string();
                BufferedReader reader = new BufferedReader(new StringReader(bodyText));
                String firstLine = reader.readLine();
                // The first line must equal the header marker, ignoring case, or the body is not
                // treated as a playlist.
                if (TextUtils.isEmpty(firstLine) || !firstLine.equalsIgnoreCase(StringDecryptor.decrypt("", ""))) {
                    resp.close();
                    return result;
                }

                // The bases come from the URL of the final request, so after a redirect, relative
                // entries resolve against where the body actually came from.
                String finalUrl = resp.request().url().toString();
                String baseHost = NetUtils.extractHost(finalUrl);
                String basePath;
                // basePath keeps everything up to and including the last '/' before any query, so
                // /a/b/list?x=1 gives /a/b/. Because the test is question > 0, a '?' at index 0 is
                // not treated as a query.
                int question = finalUrl.indexOf('?');
                if (question > 0) {
                    String withoutParams = finalUrl.substring(0, question);
                    basePath = withoutParams.substring(0, withoutParams.lastIndexOf('/') + 1);
                } else {
                    basePath = finalUrl.substring(0, finalUrl.lastIndexOf('/') + 1);
                }

                // The playlist is rejected when the body has the first marker but not the second
                // and url lacks the exempt prefix. Its folder is then stored in lastBasePath, so
                // later near-identical URLs return early without any request.
                if (bodyText.contains(StringDecryptor.decrypt("", ""))
                    && !bodyText.contains(StringDecryptor.decrypt("", ""))
                    && !url.startsWith(StringDecryptor.decrypt("", ""))) {
                    lastBasePath = url.substring(0, url.lastIndexOf('/'));
                    resp.close();
                    return result;
                }

                boolean relaxedSegments = false;
                String line;
                String keyUrl = "";
                double segmentTime = 0.0;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith(StringDecryptor.decrypt("", ""))) {
                        // Drops the first 16 characters and the final one and keeps the text
                        // between them as keyUrl. From here on, appendSegmentLine places it before
                        // each segment it adds.
                        keyUrl = line.substring(16, line.length() - 1);
                        current.setEncrypted(true);
                        continue;
                    }

                    if (!line.startsWith(StringDecryptor.decrypt("", ""))) {
                        if (line.startsWith(StringDecryptor.decrypt("", ""))) {
                            // A variant whose quality matches any parent item is skipped. Its URI
                            // line is not consumed, so the loop next reads that URI as an ordinary
                            // line.
                            int res = parseResolution(line);
                            boolean skip = false;
                            for (MediaItem2 item : parentItems) {
                                if (item.getQuality() == res) { skip = true; break; }
                            }
                            if (skip) continue;

                            MediaItem variant = new MediaItem();
                            variant.setQuality(res);
                            // The line after the variant tag is its URI; reading it here keeps the
                            // loop from seeing it again.
                            String variantUrl = absolutize(reader.readLine(), baseHost, basePath);
                            loadSegmentInfo(ctx, variantUrl, variant, referer, cookies, userAgent, realIpCheck);
                            if (variant.getSegmentCount() > 0) result.add(variant);
                            continue;
                        }

                        if (line.startsWith(StringDecryptor.decrypt("", ""))) {
                            // Each key line is logged, together with the playlist URL, before its
                            // method is checked.
                            AppLogger.getInstance().logError(ctx, StringDecryptor.decrypt("", "") + url);
                            Pattern p = Pattern.compile(StringDecryptor.decrypt("", ""));
                            Matcher m = p.matcher(line);
                            // The groups are method, key path and IV. One method value means the
                            // line is ignored, and the other fetches the key. Any other method
                            // ends parsing and returns the variants gathered so far, without the
                            // playlist's own entry. A line the pattern does not match is simply
                            // passed over.
                            if (m.find()) {
                                String method = m.group(1);
                                if (method != null && method.equals(StringDecryptor.decrypt("", ""))) {
                                    continue;
                                }
                                if (method != null && method.equals(StringDecryptor.decrypt("", ""))) {
                                    String keyPath = m.group(2);
                                    if (keyPath != null && !keyPath.isEmpty()) {
                                        defaultKey = fetchBody(ctx, absolutize(keyPath, baseHost, basePath), referer, cookies, userAgent);
                                        // fetchBody gives "" when the key request fails: no item without its key
                                        if (defaultKey.isEmpty()) {
                                            resp.close();
                                            return result;
                                        }
                                    }
                                    String ivValue = m.group(3);
                                    if (ivValue != null && !ivValue.isEmpty()) {
                                        // The IV keeps the text that starts three characters after
                                        // the marker's position. With no marker, indexOf gives -1,
                                        // so only the first two characters are dropped.
                                        int idx = ivValue.indexOf(StringDecryptor.decrypt("", "")) + 3;
                                        defaultIV = ivValue.substring(idx);
                                    }
                                    continue;
                                }
                                resp.close();
                                return result;
                            }
                            continue;
                        }

                        if (line.equals(StringDecryptor.decrypt("", ""))) {
                            current.setEncrypted(true);
                            continue;
                        }

                        // Lines of this kind name an alternate stream between an opening and a
                        // closing marker. Only the first one whose fetch yields segments is kept,
                        // at fixed quality 10, and relaxedSegments then skips the rest.
                        if (line.startsWith(StringDecryptor.decrypt("", "")) && line.contains(StringDecryptor.decrypt("", ""))) {
                            if (relaxedSegments) continue;
                            int startIdx = line.indexOf(StringDecryptor.decrypt("", ""));
                            // An opening marker that is missing or at index 0 is skipped.
                            // Otherwise the URI starts five characters past the marker and runs to
                            // the next closing marker.
                            if (startIdx <= 0) continue;
                            String marker = StringDecryptor.decrypt("", "");
                            startIdx += 5;
                            int endIdx = line.indexOf(marker, startIdx);
                            String stream = absolutize(line.substring(startIdx, endIdx), baseHost, basePath);
                            MediaItem fallback = new MediaItem();
                            fallback.setQuality(10);
                            loadSegmentInfo(ctx, stream, fallback, referer, cookies, userAgent, realIpCheck);
                            if (fallback.getSegmentCount() > 0) {
                                result.add(fallback);
                                relaxedSegments = true;
                            }
                        }
                    } else {
                        // appendSegmentLine consumes the next line and stores it in current when
                        // it is a URI. When it is a tag instead, this branch reads one more line
                        // as the URI, resolves it against host or path by its prefix, and ends the
                        // whole loop once it is added.
                        if (appendSegmentLine(keyUrl, reader.readLine(), baseHost, basePath, current)) {
                            String segmentUrl = reader.readLine();
                            if (segmentUrl.startsWith(StringDecryptor.decrypt("", ""))) {
                                current.addSegment(segmentUrl);
                                break;
                            }
                            if (segmentUrl.startsWith(StringDecryptor.decrypt("", ""))) {
                                current.addSegment(baseHost + segmentUrl);
                                break;
                            }
                            if (!segmentUrl.startsWith(StringDecryptor.decrypt("", ""))) {
                                current.addSegment(basePath + segmentUrl);
                                break;
                            }
                        }
                        try {
                            int comma = line.indexOf(',');
                            // The duration is read from character 8 up to the first comma of the
                            // tag line, so text of 6.006 there adds 6.006 seconds. A line with no
                            // comma makes substring throw, which is logged and adds nothing.
                            segmentTime += Double.parseDouble(line.substring(8, comma));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Summed seconds become milliseconds only if nothing else set a duration: 6.0 +
                // 6.0 + 4.5 gives 16500.0.
                if (current.getDuration() == 0.0 && segmentTime > 0.0) {
                    current.setDuration(segmentTime * 1000.0);
                }
            }

            // The playlist's own entry is added last, after any variants, and keeps the requested
            // url rather than the redirected one. After a non-successful response it has no
            // segments, and result stays empty.
            if (current.getSegmentCount() > 0) {
                current.setKey(defaultKey, defaultIV);
                current.setUrl(url);
                result.add(current);
            }

            resp.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    /**
     * Uses quality 720 and an empty parent list, so no variant is skipped for its quality.
     */
    public static ArrayList<MediaItem> parsePlaylistDefault(Context ctx, String url, String referer, String cookies, String userAgent) {
        return parsePlaylistDetailed(ctx, 720, url, new ArrayList<>(), referer, cookies, userAgent);
    }

    /**
     * Fills out from an already fetched media playlist body. It applies the same header,
     * rejection, key and segment rules as parsePlaylistDetailed, but handles no variant or
     * alternate-stream lines and never updates lastBasePath. Every failure path returns with out
     * left as far as it got. The key and IV are set only if segments were added.
     */
    public static void parseSegments(Context ctx, String bodyText, MediaItem out, String baseHost, String basePath,
                                     String referer, String cookies, String userAgent) {
        try {
            BufferedReader reader = new BufferedReader(new StringReader(bodyText));
            String firstLine = reader.readLine();
            if (TextUtils.isEmpty(firstLine) || !firstLine.equalsIgnoreCase(StringDecryptor.decrypt("", ""))) return;
            if (bodyText.contains(StringDecryptor.decrypt("", ""))
                && !bodyText.contains(StringDecryptor.decrypt("", ""))) {
                return;
            }

            String line;
            double segmentTime = 0.0;
            String keyUrl = "";
            String defaultKey = "";
            String defaultIV = "";
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(StringDecryptor.decrypt("", ""))) {
                    keyUrl = line.substring(16, line.length() - 1);
                    out.setEncrypted(true);
                    continue;
                }

                if (!line.startsWith(StringDecryptor.decrypt("", ""))) {
                    if (line.startsWith(StringDecryptor.decrypt("", ""))) {
                        Pattern p = Pattern.compile(StringDecryptor.decrypt("", ""));
                        Matcher m = p.matcher(line);
                        if (m.find()) {
                            String method = m.group(1);
                            if (method != null && method.equals(StringDecryptor.decrypt("", ""))) {
                                continue;
                            }
                            if (method != null && method.equals(StringDecryptor.decrypt("", ""))) {
                                String keyPath = m.group(2);
                                if (keyPath != null && !keyPath.isEmpty()) {
                                    defaultKey = fetchBody(ctx, absolutize(keyPath, baseHost, basePath), referer, cookies, userAgent);
                                    // fetchBody gives "" when the key request fails: no segments without their key
                                    if (defaultKey.isEmpty()) {
                                        return;
                                    }
                                }
                                String ivValue = m.group(3);
                                if (ivValue != null && !ivValue.isEmpty()) {
                                    int idx = ivValue.indexOf(StringDecryptor.decrypt("", "")) + 3;
                                    defaultIV = ivValue.substring(idx);
                                }
                            } else {
                                // A key method other than the two handled ends parsing before any
                                // key is set.
                                return;
                            }
                        }
                    } else if (line.equals(StringDecryptor.decrypt("", ""))) {
                        out.setEncrypted(true);
                    }
                    continue;
                }

                // Segment handling matches the playlist loop: a tag reported by appendSegmentLine
                // makes the following line the URI, and adding that URI ends the loop.
                if (appendSegmentLine(keyUrl, reader.readLine(), baseHost, basePath, out)) {
                    String mediaUrl = reader.readLine();
                    if (mediaUrl.startsWith(StringDecryptor.decrypt("", ""))) {
                        out.addSegment(mediaUrl);
                        break;
                    }
                    if (mediaUrl.startsWith(StringDecryptor.decrypt("", ""))) {
                        out.addSegment(baseHost + mediaUrl);
                        break;
                    }
                    if (!mediaUrl.startsWith(StringDecryptor.decrypt("", ""))) {
                        out.addSegment(basePath + mediaUrl);
                        break;
                    }
                }
                try {
                    int comma = line.indexOf(',');
                    segmentTime += Double.parseDouble(line.substring(8, comma));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (out.getDuration() == 0.0 && segmentTime > 0.0) {
                out.setDuration(segmentTime * 1000.0);
            }
            if (out.getSegmentCount() > 0) {
                out.setKey(defaultKey, defaultIV);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike parsePlaylistDetailed, the bases are taken from the requested url, not a redirected
     * one. They are computed before the request so parseSegments can resolve relative entries.
     */
    public static void loadSegmentInfo(Context ctx, String url, MediaItem out, String referer, String cookies, String userAgent, boolean realIpCheck) {
        String baseHost = NetUtils.extractHost(url);
        String basePath;
        int question = url.indexOf('?');
        if (question > 0) {
            String withoutParams = url.substring(0, question);
            basePath = withoutParams.substring(0, withoutParams.lastIndexOf('/') + 1);
        } else {
            basePath = url.substring(0, url.lastIndexOf('/') + 1);
        }

        try {
            Request.Builder builder = new Request.Builder().url(url);
            if (!TextUtils.isEmpty(referer)) builder = builder.addHeader(StringDecryptor.decrypt("", ""), referer);
            if (!TextUtils.isEmpty(cookies)) builder = builder.addHeader(StringDecryptor.decrypt("", ""), cookies);
            if (!TextUtils.isEmpty(userAgent)) builder = builder.addHeader(StringDecryptor.decrypt("", ""), userAgent);
            if (!TextUtils.isEmpty(cookieHeader)) builder.addHeader(StringDecryptor.decrypt("", ""), cookieHeader);
            // realIpCheck repeats the extra header sent with the parent playlist request.
            if (realIpCheck) builder.addHeader(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));

            Request req = builder.build();
            Response resp = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? HttpClient.getCompatClient().newCall(req).execute() : HttpClient.getInstance().newCall(req).execute();
            if (resp.isSuccessful()) {
                parseSegments(ctx, resp.body().string(), out, baseHost, basePath, referer, cookies, userAgent);
                // The url is stored on any successful response, even when no segments were parsed;
                // both shown callers check getSegmentCount instead.
                out.setUrl(url);
            }
            resp.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // Returns true when the line is a tag rather than a segment URI; otherwise records the segment
    public static boolean appendSegmentLine(String keyUrl, String segmentLine, String baseHost, String basePath, MediaItem out) {
        // A tag line changes nothing in out, which leaves the caller to read the next line itself.
        if (segmentLine.startsWith(StringDecryptor.decrypt("", ""))) return true;
        // A pending keyUrl is added just before every segment, so key entries and segments
        // alternate in out.
        if (!TextUtils.isEmpty(keyUrl)) {
            out.addSegment(keyUrl);
        }
        out.addSegment(segmentLine);
        // The base URL is set only by the first segment that does not start with the first prefix:
        // it becomes baseHost for the second prefix and basePath otherwise. Once set, it is never
        // replaced here.
        if (!segmentLine.startsWith(StringDecryptor.decrypt("", ""))) {
            if (segmentLine.startsWith(StringDecryptor.decrypt("", ""))) {
                if (TextUtils.isEmpty(out.getBaseUrl())) out.setBaseUrl(baseHost);
            } else if (TextUtils.isEmpty(out.getBaseUrl())) {
                out.setBaseUrl(basePath);
            }
        }
        return false;
    }
}
