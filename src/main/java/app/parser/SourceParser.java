/*
 * Extracts download items from a player page. parseSources pulls a JSON config out of the HTML
 * with a regex and walks it to a source array, a duration and a stream URL kept in subtitleUrl. It
 * hands each source to buildSource, which decodes the link through PayloadDecoder or through
 * decodeLink; decodeLink chooses between a Base64 path and the hex path of decodeStreamUrl and its
 * Prng. Both instance fields are shared by these methods and never reset, so a second parseSources
 * call on the same instance reuses the earlier probe result. When subtitleUrl promises a higher
 * resolution than any direct source, or no direct source was built, it is expanded through
 * PlaylistParser.
 */
package app.parser;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.download2.NetUtils;
import app.download2.PlaylistParser;
import app.download2.UrlRuleStore;
import org.jsoup.Jsoup;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.media.MediaItem;
import app.media.MediaItem2;
import app.net.HttpClient;
import app.res.StringDecryptor;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Document;

public class SourceParser extends BaseParser {
    /**
     * Starts empty. parseSources may overwrite it from the config, while buildSource only fills it
     * when it is still empty.
     */
    private String subtitleUrl = "";
    /**
     * Stays 0 until the first built item is probed, then becomes 1 if the probe recorded a
     * positive size or -1 otherwise. It is not changed after that.
     */
    private int probeState = 0;

    /**
     * Byte stream generator used to unmask hex payloads; the variant selects the mixing function.
     */
    private static class Prng {
        /**
         * Must be 1 to 7 for next() to work; decodeStreamUrl checks this range before
         * constructing.
         */
        private final int variant;
        private int state;

        Prng(int variant, int state) {
            this.variant = variant;
            this.state = state;
        }

        /**
         * Advances state and returns one byte from 0 to 255. Variants 1, 2 and 5 return the low
         * byte of the new state, and the others return the low byte of a further mixed value.
         */
        int next() {
            switch (variant) {
                case 1:
                    // A linear congruential step that wraps around modulo 2^32.
                    state = unsignedMultiply(state, 1664525) + 1013904223;
                    break;
                case 2:
                    state ^= state << 13;
                    state ^= state >>> 17;
                    state ^= state << 5;
                    break;
                case 3: {
                    state -= 1640531527;
                    int mixed = unsignedMultiply(state ^ (state >>> 16), 0x85EBCA77);
                    mixed = unsignedMultiply(mixed ^ (mixed >>> 13), 0xC2B2AE3D);
                    return (mixed ^ (mixed >>> 16)) & 0xFF;
                }
                case 4: {
                    state += 0x6D2B79F5;
                    int mixed = ((state >>> 25) | (state << 7)) - 1640531527;
                    return unsignedMultiply(mixed ^ (mixed >>> 11), 0x27D4EB2D) & 0xFF;
                }
                case 5:
                    state ^= state << 7;
                    state ^= state >>> 9;
                    state ^= state << 8;
                    state -= 1515870811;
                    break;
                case 6:
                    state = unsignedMultiply(state, 747796405) - 1403630843;
                    // The top five bits of state choose a right shift of 0 to 31 before the low
                    // byte is taken.
                    return ((state >>> 18 ^ state) >>> (state >>> 27 & 0x1F)) & 0xFF;
                case 7: {
                    state -= 1640531527;
                    int mixed = unsignedMultiply(state ^ (state << 5), 2146121005);
                    return unsignedMultiply(mixed ^ (mixed >>> 15), -2073254261) & 0xFF;
                }
                default:
                    throw new IllegalArgumentException(StringDecryptor.decrypt("", "") + variant);
            }
            return state & 0xFF;
        }
    }

    /**
     * Writes every byte as a percent escape with two lowercase hex digits, e.g. {0x0A, (byte)
     * 0xFF} gives "%0a%ff". Masking with 0xFF keeps negative bytes from printing as eight digits.
     */
    private static String toPercentHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte value : bytes) {
            builder.append('%');
            String hex = Integer.toHexString(value & 0xFF);
            if (hex.length() < 2) {
                builder.append('0');
            }
            builder.append(hex);
        }
        return builder.toString();
    }

    /**
     * Keeps the low 32 bits of the 64-bit product, which equals Java's wrapping int
     * multiplication; e.g. (-1, 3) gives 0xFFFFFFFD, that is -3.
     */
    private static int unsignedMultiply(int left, int right) {
        return (int) (((long) left) * ((long) right) & 4294967295L);
    }

    /**
     * Hex payload layout: one variant byte, a little-endian 32-bit seed, then the masked bytes.
     */
    public static String decodeStreamUrl(String payload) {
        // Only a non-empty, even-length string that matches a pattern from StringDecryptor is
        // decoded. Anything else comes back unchanged, as do inputs with fewer than five bytes or
        // an unknown variant.
        if (payload.length() > 0 && (payload.length() & 1) == 0 && Pattern.matches(StringDecryptor.decrypt("", ""), payload)) {
            byte[] raw;
            try {
                raw = hexToBytes(payload);
            } catch (Exception exception) {
                return payload;
            }
            if (raw.length < 5) {
                return payload;
            }
            int variant = raw[0] & 0xFF;
            if (variant >= 1 && variant <= 7) {
                // Bytes 01 78 56 34 12 give variant 1 and seed 0x12345678, read little-endian.
                int seed = (raw[1] & 0xFF)
                        | ((raw[2] & 0xFF) << 8)
                        | ((raw[3] & 0xFF) << 16)
                        | ((raw[4] & 0xFF) << 24);
                Prng prng = new Prng(variant, seed);
                byte[] decoded = new byte[raw.length - 5];
                int keyOffset = 5;
                int outputOffset = 0;
                while (keyOffset < raw.length) {
                    // Each masked byte is XORed with the next generator byte, so the bytes must be
                    // processed in order from offset 5.
                    decoded[outputOffset++] = (byte) ((raw[keyOffset] ^ prng.next()) & 0xFF);
                    keyOffset++;
                }
                try {
                    // Every byte is written as %xx, so no literal '+' reaches URLDecoder and it
                    // only rebuilds the UTF-8 text. If it throws, the bytes are decoded directly.
                    return URLDecoder.decode(toPercentHex(decoded), StandardCharsets.UTF_8.name());
                } catch (Exception exception) {
                    return new String(decoded, StandardCharsets.UTF_8);
                }
            }
        }
        return payload;
    }

    /**
     * Lowercase alphanumeric input is handled as a hex payload, anything else as Base64 with a marker prefix.
     */
    public static String decodeLink(String payload) {
        // The first character outside 0-9 and a-z sends the whole string down the Base64 path,
        // which returns without reaching decodeStreamUrl. An empty string skips the loop and comes
        // back empty from decodeStreamUrl.
        for (int i = 0; i < payload.length(); i++) {
            char character = payload.charAt(i);
            if ((character < '0' || character > '9') && (character < 'a' || character > 'z')) {
                try {
                    byte[] bytes = Base64.decode(payload, Base64.DEFAULT);
                    String decoded = new String(bytes);
                    // With the first marker, the first four decoded characters are dropped and the
                    // rest is XORed with a repeating key from StringDecryptor.
                    if (decoded.startsWith(StringDecryptor.decrypt("", ""))) {
                        byte[] data = decoded.substring(4).getBytes();
                        byte[] key = StringDecryptor.decrypt("", "").getBytes();
                        for (int index = 0; index < data.length; index++) {
                            data[index] = (byte) (data[index] ^ key[index % key.length]);
                        }
                        return new String(data);
                    }
                    // With the second marker, six characters are dropped and the rest goes through
                    // shiftLetters.
                    if (decoded.startsWith(StringDecryptor.decrypt("", ""))) {
                        return shiftLetters(decoded.substring(6));
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // Returns null when Base64 decoding fails or neither marker matches.
                return null;
            }
        }
        try {
            return decodeStreamUrl(payload);
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * An odd length throws IllegalArgumentException and a non-hex pair throws
     * NumberFormatException, and decodeStreamUrl catches both. Each pair is parsed as 0 to 255 and
     * then narrowed, so "ff" becomes (byte) -1.
     */
    private static byte[] hexToBytes(String hex) {
        int length = hex.length();
        if ((length & 1) != 0) {
            throw new IllegalArgumentException(StringDecryptor.decrypt("", ""));
        }
        byte[] result = new byte[length / 2];
        for (int i = 0; i < length; i += 2) {
            result[i / 2] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        return result;
    }

    /**
     * Builds at most one item from a source object, or records its URL in subtitleUrl when its
     * extension equals a fixed string. Returns null when the entry is skipped or the shared probe
     * has failed.
     */
    private MediaItem2 buildSource(Context context, JSONObject source, String cookie, String referer, int durationMs, String title) {
        MediaItem2 rootItem = null;
        String data = source.optString(StringDecryptor.decrypt("", ""));
        String file = source.optString(StringDecryptor.decrypt("", ""));
        // The value under the first key wins, and the second key's value is used only when the
        // first is empty.
        if (TextUtils.isEmpty(data) && !TextUtils.isEmpty(file)) {
            data = file;
        }
        if (!TextUtils.isEmpty(data)) {
            String sourceUrl;
            // Data without the prefix goes through decodeLink and is dropped unless the result
            // starts with a required prefix. Prefixed data goes to PayloadDecoder.decodeUrl with
            // no such check.
            if (!data.startsWith(StringDecryptor.decrypt("", ""))) {
                sourceUrl = decodeLink(data);
                if (TextUtils.isEmpty(sourceUrl) || !sourceUrl.startsWith(StringDecryptor.decrypt("", ""))) {
                    return null;
                }
            } else {
                sourceUrl = PayloadDecoder.decodeUrl(data);
            }
            String extension = MimeTypeMap.getFileExtensionFromUrl(sourceUrl);
            if (!TextUtils.equals(StringDecryptor.decrypt("", ""), extension)) {
                String label = source.optString(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
                // An entry with an empty label, or a label equal to a specific excluded value,
                // produces no item.
                if (!TextUtils.isEmpty(label) && !label.equals(StringDecryptor.decrypt("", ""))) {
                    int height = MediaItem2.parseQuality(label);
                    // A second key equal to a specific value forces quality 2160; otherwise the
                    // height parsed from the label is used.
                    int quality = source.optString(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""))
                            .equals(StringDecryptor.decrypt("", "")) ? 2160 : height;
                    rootItem = NetUtils.createDownloadTask(sourceUrl, cookie, referer, quality, durationMs, title);
                }
            } else if (TextUtils.isEmpty(subtitleUrl)) {
                subtitleUrl = sourceUrl;
            }
        }

        // As a fallback, subtitleUrl takes the raw second-key value, undecoded, when that value's
        // own extension matches.
        if (TextUtils.isEmpty(subtitleUrl) && !TextUtils.isEmpty(file)) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(file);
            if (TextUtils.equals(StringDecryptor.decrypt("", ""), extension)) {
                subtitleUrl = file;
            }
        }

        // Only the first source is probed; its result decides whether sources are kept at all.
        if (rootItem != null && probeState == 0) {
            try {
                HttpResponse response = HttpClient.getInstance().newCall(new HttpRequest.HttpRequestBuilder().url(rootItem.getUrl()).get()
                        .addHeader(StringDecryptor.decrypt("", ""), cookie)
                        .addHeader(StringDecryptor.decrypt("", ""), UrlRuleStore.getStoredOrEmpty(context)).build()).execute();
                if (response.isSuccessful()) {
                    // A non-numeric header value throws NumberFormatException, which the catch
                    // below absorbs, so the size is not set here.
                    long length = Long.parseLong(response.header(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "")));
                    if (length > 0) {
                        rootItem.setSize(length);
                    }
                }
                response.close();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // A probe that yields no positive size sets -1. From then on every call returns null
            // for the rest of the instance's life.
            probeState = rootItem.getSize() > 0 ? 1 : -1;
        }

        return rootItem != null && probeState == 1 ? rootItem : null;
    }

    /**
     * ROT13 on ASCII letters.
     */
    public static String shiftLetters(String value) {
        StringBuilder builder = new StringBuilder(value.length());
        for (char character : value.toCharArray()) {
            if (character >= 'a' && character <= 'z') {
                // 'a' maps to (97-84)%26+97 = 'n' and 'n' maps to 0+97 = 'a', so applying the
                // method twice restores the text.
                builder.append((char) ((character - 84) % 26 + 97));
            } else if (character >= 'A' && character <= 'Z') {
                builder.append((char) ((character - 52) % 26 + 65));
            } else {
                builder.append(character);
            }
        }
        return builder.toString();
    }

    public ArrayList<MediaItem2> parseSources(Context context, String fallbackUrl, String referer, String html) {
        int sourceDuration;
        ArrayList<MediaItem2> parsedSources = new ArrayList<>();
        String title = "";
        // If parsing fails or the extracted field is empty, fallbackUrl is used as baseUrl.
        String baseUrl = fallbackUrl;
        try {
            Document document = Jsoup.parse(html);
            title = extractField(context, document, StringDecryptor.decrypt("", ""));
            baseUrl = extractField(context, document, StringDecryptor.decrypt("", ""));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = fallbackUrl;
        }

        // Flag 32 is Pattern.DOTALL, so the match can span lines; group 1 must hold the JSON text.
        Matcher matcher = Pattern.compile(StringDecryptor.decrypt("", ""), 32).matcher(html);
        sourceDuration = 0;
        int maxLabel = 0;
        if (matcher.find()) {
            try {
                JSONObject configRoot = new JSONObject(matcher.group(1));
                // A missing key here throws and skips all direct sources, though the subtitleUrl
                // step below still runs.
                JSONObject playerProps = configRoot.getJSONObject(StringDecryptor.decrypt("", ""))
                        .getJSONObject(StringDecryptor.decrypt("", ""));
                try {
                    JSONObject subtitleRoot = playerProps.getJSONObject(StringDecryptor.decrypt("", ""))
                            .getJSONObject(StringDecryptor.decrypt("", ""));
                    // Overwrites the field from the config. If this lookup throws, the earlier
                    // value is kept.
                    subtitleUrl = subtitleRoot.getString(StringDecryptor.decrypt("", ""));
                    if (!TextUtils.isEmpty(subtitleUrl)) {
                        String decodedSubtitle = subtitleUrl.startsWith(StringDecryptor.decrypt("", ""))
                                ? PayloadDecoder.decodeUrl(subtitleUrl)
                                : decodeLink(subtitleUrl);
                        // The decoded value is kept only if it starts with a required prefix;
                        // otherwise the field is cleared.
                        subtitleUrl = !TextUtils.isEmpty(decodedSubtitle) && decodedSubtitle.startsWith(StringDecryptor.decrypt("", ""))
                                ? decodedSubtitle
                                : "";
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                JSONObject media = playerProps.getJSONObject(StringDecryptor.decrypt("", ""));
                // Uses the first key's array when present and otherwise the second's. If neither
                // is present, an exception is thrown and all sources are skipped.
                JSONArray sources = media.has(StringDecryptor.decrypt("", "")) ? media.getJSONArray(StringDecryptor.decrypt("", "")) : media.getJSONArray(StringDecryptor.decrypt("", ""));
                if (configRoot.opt(StringDecryptor.decrypt("", "")) instanceof JSONObject) {
                    JSONObject tracks = configRoot.getJSONObject(StringDecryptor.decrypt("", ""));
                    // Duration in seconds becomes milliseconds, e.g. 125 gives 125000. A missing
                    // or zero value falls back to a second object.
                    sourceDuration = tracks.has(StringDecryptor.decrypt("", "")) ? tracks.optInt(StringDecryptor.decrypt("", "")) * 1000 : 0;
                    if (sourceDuration == 0 && configRoot.opt(StringDecryptor.decrypt("", "")) instanceof JSONObject) {
                        JSONObject asset = configRoot.getJSONObject(StringDecryptor.decrypt("", ""));
                        if (asset.has(StringDecryptor.decrypt("", ""))) {
                            sourceDuration = asset.optInt(StringDecryptor.decrypt("", "")) * 1000;
                        }
                    }
                }
                // maxLabel ends as the highest quality among the items kept.
                for (int index = 0; index < sources.length(); index++) {
                    MediaItem2 item = buildSource(context, sources.getJSONObject(index), referer, baseUrl, sourceDuration, title);
                    if (item != null) {
                        parsedSources.add(item);
                        if (item.getQuality() > maxLabel) {
                            maxLabel = item.getQuality();
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(subtitleUrl)) {
            int subtitleMax = 0;
            try {
                // Group 3 of every match is read as a height and the largest is kept; e.g. matches
                // of 480 and 1080 give 1080.
                Matcher resolutionMatcher = Pattern.compile(StringDecryptor.decrypt("", "")).matcher(subtitleUrl);
                while (resolutionMatcher.find()) {
                    int height = Integer.parseInt(resolutionMatcher.group(3));
                    if (height > subtitleMax) {
                        subtitleMax = height;
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // The playlist is expanded only if it offers more than the best direct source, e.g.
            // 1080 over 720, or if nothing else was found.
            if (subtitleMax > maxLabel || parsedSources.isEmpty()) {
                ArrayList<MediaItem> playlist = PlaylistParser.parsePlaylist(context, 720, subtitleUrl, parsedSources);
                if (playlist != null) {
                    for (MediaItem source : playlist) {
                        // Only entries with a positive bitrate become items, and each carries its
                        // variant info.
                        if (source.getBitrate() > 0) {
                            MediaItem2 item = NetUtils.createDownloadTask(source.getUrl(), referer, baseUrl, source.getQuality(), sourceDuration, title);
                            item.setVariantInfo(source.getVariantInfo());
                            parsedSources.add(item);
                        }
                    }
                }
            }
        }

        // Every item, direct or from the playlist, gets the stored URL rule.
        for (int index = 0; index < parsedSources.size(); index++) {
            parsedSources.get(index).setUrlRule(UrlRuleStore.getStoredOrEmpty(context));
        }
        return parsedSources;
    }
}
