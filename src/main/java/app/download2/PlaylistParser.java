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
import y8.B_2;
import y8.z_2;

public class PlaylistParser {
    private static String lastBasePath;

    public static String cookieHeader;

    public static String userAgent;

    private static String toHexPair(byte b) {
        char[] buf = new char[2];
        buf[0] = Character.forDigit((b >> 4) & 0x0F, 16);
        buf[1] = Character.forDigit(b & 0x0F, 16);
        return new String(buf);
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(toHexPair(b));
        return sb.toString();
    }

    public static String fetchBody(Context ctx, String url, String referer, String cookies, String userAgent) {
        try {
            z_2.a_2 builder = new z_2.a_2().k(url);
            if (!TextUtils.isEmpty(referer)) builder.a(StringDecryptor.decrypt("", ""), referer);
            if (!TextUtils.isEmpty(cookies)) builder.a(StringDecryptor.decrypt("", ""), cookies);
            if (!TextUtils.isEmpty(userAgent)) builder.a(StringDecryptor.decrypt("", ""), userAgent);
            if (!TextUtils.isEmpty(cookieHeader)) builder.a(StringDecryptor.decrypt("", ""), cookieHeader);

            z_2 req = builder.b();
            B_2 resp = HttpClient.a().a(req).c();
            String body = "";
            if (resp.t()) {
                byte[] bytes = resp.a().b();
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

    public static String absolutize(String candidate, String baseHost, String basePrefix) {
        if (candidate.startsWith(StringDecryptor.decrypt("", ""))) return candidate;
        if (candidate.startsWith(StringDecryptor.decrypt("", ""))) return baseHost + candidate;
        return basePrefix + candidate;
    }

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
                if (m2.find()) res = MediaItem2.p(m2.group(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res == 0 ? 1080 : res;
    }

    public static ArrayList<MediaItem> parsePlaylist(Context ctx, int initialRes, String url, ArrayList<MediaItem2> parentItems) {
        return parsePlaylistDetailed(ctx, initialRes, url, parentItems, "", "", "");
    }

    public static ArrayList<MediaItem> parsePlaylistDetailed(Context ctx, int initialRes, String url, ArrayList<MediaItem2> parentItems,
                                                             String referer, String cookies, String userAgent) {
        ArrayList<MediaItem> result = new ArrayList<>();
        if (TextUtils.isEmpty(url)) return result;

        // Skip URLs that differ in fewer than a third of their characters from a previously rejected path
        if (!TextUtils.isEmpty(lastBasePath) && url.length() > lastBasePath.length()) {
            int diff = 0;
            for (int i = 0; i < lastBasePath.length(); i++) {
                if (lastBasePath.charAt(i) != url.charAt(i)) diff++;
            }
            if (diff < lastBasePath.length() / 3) return result;
        }

        MediaItem current = new MediaItem();
        current.o(initialRes);

        try {
            z_2.a_2 b = new z_2.a_2();
            b.k(url);
            if (!TextUtils.isEmpty(referer)) b.a(StringDecryptor.decrypt("", ""), referer);
            if (!TextUtils.isEmpty(cookies)) b.a(StringDecryptor.decrypt("", ""), cookies);
            if (!TextUtils.isEmpty(userAgent)) b.a(StringDecryptor.decrypt("", ""), userAgent);
            if (!TextUtils.isEmpty(cookieHeader)) b.a(StringDecryptor.decrypt("", ""), cookieHeader);

            boolean realIpCheck = false;
            if (url.contains(StringDecryptor.decrypt("", ""))) {
                b.a(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
                realIpCheck = true;
            }

            z_2 req = b.b();
            B_2 resp = Build.VERSION.SDK_INT < 29 ? HttpClient.c().a(req).c() : HttpClient.a().a(req).c();

            String defaultKey = "";
            String defaultIV = "";
            if (resp.t()) {
                try {
                    String contentLength = resp.n(StringDecryptor.decrypt("", ""));
                    if (contentLength != null && Long.parseLong(contentLength) > 0x300000L) {
                        resp.close();
                        return result;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String bodyText = resp.a().l();
                BufferedReader reader = new BufferedReader(new StringReader(bodyText));
                String firstLine = reader.readLine();
                if (TextUtils.isEmpty(firstLine) || !firstLine.equalsIgnoreCase(StringDecryptor.decrypt("", ""))) {
                    resp.close();
                    return result;
                }

                String finalUrl = resp.l0().l().toString();
                String baseHost = NetUtils.extractHost(finalUrl);
                String basePath;
                int question = finalUrl.indexOf('?');
                if (question > 0) {
                    String withoutParams = finalUrl.substring(0, question);
                    basePath = withoutParams.substring(0, withoutParams.lastIndexOf('/') + 1);
                } else {
                    basePath = finalUrl.substring(0, finalUrl.lastIndexOf('/') + 1);
                }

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
                        keyUrl = line.substring(16, line.length() - 1);
                        current.k(true);
                        continue;
                    }

                    if (!line.startsWith(StringDecryptor.decrypt("", ""))) {
                        if (line.startsWith(StringDecryptor.decrypt("", ""))) {
                            int res = parseResolution(line);
                            boolean skip = false;
                            for (MediaItem2 item : parentItems) {
                                if (item.o() == res) { skip = true; break; }
                            }
                            if (skip) continue;

                            MediaItem variant = new MediaItem();
                            variant.o(res);
                            String variantUrl = absolutize(reader.readLine(), baseHost, basePath);
                            loadSegmentInfo(ctx, variantUrl, variant, referer, cookies, userAgent, realIpCheck);
                            if (variant.f() > 0) result.add(variant);
                            continue;
                        }

                        if (line.startsWith(StringDecryptor.decrypt("", ""))) {
                            AppLogger.getInstance().logError(ctx, StringDecryptor.decrypt("", "") + url);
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
                                    }
                                    String ivValue = m.group(3);
                                    if (ivValue != null && !ivValue.isEmpty()) {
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
                            current.k(true);
                            continue;
                        }

                        if (line.startsWith(StringDecryptor.decrypt("", "")) && line.contains(StringDecryptor.decrypt("", ""))) {
                            if (relaxedSegments) continue;
                            int startIdx = line.indexOf(StringDecryptor.decrypt("", ""));
                            if (startIdx <= 0) continue;
                            String marker = StringDecryptor.decrypt("", "");
                            startIdx += 5;
                            int endIdx = line.indexOf(marker, startIdx);
                            String stream = absolutize(line.substring(startIdx, endIdx), baseHost, basePath);
                            MediaItem fallback = new MediaItem();
                            fallback.o(10);
                            loadSegmentInfo(ctx, stream, fallback, referer, cookies, userAgent, realIpCheck);
                            if (fallback.f() > 0) {
                                result.add(fallback);
                                relaxedSegments = true;
                            }
                        }
                    } else {
                        if (appendSegmentLine(keyUrl, reader.readLine(), baseHost, basePath, current)) {
                            String segmentUrl = reader.readLine();
                            if (segmentUrl.startsWith(StringDecryptor.decrypt("", ""))) {
                                current.i(segmentUrl);
                                break;
                            }
                            if (segmentUrl.startsWith(StringDecryptor.decrypt("", ""))) {
                                current.i(baseHost + segmentUrl);
                                break;
                            }
                            if (!segmentUrl.startsWith(StringDecryptor.decrypt("", ""))) {
                                current.i(basePath + segmentUrl);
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
                }

                if (current.b() == 0.0 && segmentTime > 0.0) {
                    current.l(segmentTime * 1000.0);
                }
            }

            if (current.f() > 0) {
                current.j(defaultKey, defaultIV);
                current.m(url);
                result.add(current);
            }

            resp.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    public static ArrayList<MediaItem> parsePlaylistDefault(Context ctx, String url, String referer, String cookies, String userAgent) {
        return parsePlaylistDetailed(ctx, 720, url, new ArrayList<>(), referer, cookies, userAgent);
    }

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
                    out.k(true);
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
                                }
                                String ivValue = m.group(3);
                                if (ivValue != null && !ivValue.isEmpty()) {
                                    int idx = ivValue.indexOf(StringDecryptor.decrypt("", "")) + 3;
                                    defaultIV = ivValue.substring(idx);
                                }
                            } else {
                                return;
                            }
                        }
                    } else if (line.equals(StringDecryptor.decrypt("", ""))) {
                        out.k(true);
                    }
                    continue;
                }

                if (appendSegmentLine(keyUrl, reader.readLine(), baseHost, basePath, out)) {
                    String mediaUrl = reader.readLine();
                    if (mediaUrl.startsWith(StringDecryptor.decrypt("", ""))) {
                        out.i(mediaUrl);
                        break;
                    }
                    if (mediaUrl.startsWith(StringDecryptor.decrypt("", ""))) {
                        out.i(baseHost + mediaUrl);
                        break;
                    }
                    if (!mediaUrl.startsWith(StringDecryptor.decrypt("", ""))) {
                        out.i(basePath + mediaUrl);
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

            if (out.b() == 0.0 && segmentTime > 0.0) {
                out.l(segmentTime * 1000.0);
            }
            if (out.f() > 0) {
                out.j(defaultKey, defaultIV);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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
            z_2.a_2 builder = new z_2.a_2().k(url);
            if (!TextUtils.isEmpty(referer)) builder = builder.a(StringDecryptor.decrypt("", ""), referer);
            if (!TextUtils.isEmpty(cookies)) builder = builder.a(StringDecryptor.decrypt("", ""), cookies);
            if (!TextUtils.isEmpty(userAgent)) builder = builder.a(StringDecryptor.decrypt("", ""), userAgent);
            if (!TextUtils.isEmpty(cookieHeader)) builder.a(StringDecryptor.decrypt("", ""), cookieHeader);
            if (realIpCheck) builder.a(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));

            z_2 req = builder.b();
            B_2 resp = Build.VERSION.SDK_INT < 29 ? HttpClient.c().a(req).c() : HttpClient.a().a(req).c();
            if (resp.t()) {
                parseSegments(ctx, resp.a().l(), out, baseHost, basePath, referer, cookies, userAgent);
                out.m(url);
            }
            resp.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // Returns true when the line is a tag rather than a segment URI; otherwise records the segment
    public static boolean appendSegmentLine(String keyUrl, String segmentLine, String baseHost, String basePath, MediaItem out) {
        if (segmentLine.startsWith(StringDecryptor.decrypt("", ""))) return true;
        if (!TextUtils.isEmpty(keyUrl)) {
            out.i(keyUrl);
        }
        out.i(segmentLine);
        if (!segmentLine.startsWith(StringDecryptor.decrypt("", ""))) {
            if (segmentLine.startsWith(StringDecryptor.decrypt("", ""))) {
                if (TextUtils.isEmpty(out.d())) out.n(baseHost);
            } else if (TextUtils.isEmpty(out.d())) {
                out.n(basePath);
            }
        }
        return false;
    }
}
