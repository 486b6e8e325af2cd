/*
 * Answers site-rule questions by matching a URL against a pattern list read from the remote
 * config, one key per rule. It also runs page parses in the background. parsePage and submit mark
 * the page in a shared set, tell the listener the parse started, and queue a task on
 * BackgroundExecutor. That task fetches the URL with OkHttp, hands the body to JsonSourceParser,
 * and passes the items to saveTasks. saveTasks unmarks the page, stores the list in DownloadStore
 * and reports to DownloadCallbacks.listener. Every rule is re-read on each call, so new config
 * takes effect at once.
 */
package app.support;

import android.content.Context;
import android.text.TextUtils;

import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.download2.BackgroundExecutor;
import app.download2.DownloadStore;
import app.download2.UrlRuleStore;
import app.model.DownloadOption;
import app.model.MediaItem2;
import app.net.HttpClient;
import app.parser.JsonSourceParser;
import app.prefs.PrefsProvider;
import app.task.DownloadCallbacks;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The site-support registry and the parse dispatcher. Each site rule is a JSON array of URL regexes held in
 * the remote config under its own key; a page handed in for parsing is fetched, parsed, and its list saved
 * to DownloadStore, and the parse listener is told how it went.
 */
public class SupportChecker {
    /**
     * Each key names a remote-config entry holding one pattern list. It is read with an empty
     * default, so a key that was never fetched still gives matchesAnyPattern a string rather than
     * null.
     */
    private static final String KEY_SUPPORTED = "rule_supported_sites";
    private static final String KEY_NAME = "rule_reparse_sites";
    private static final String KEY_PAGE = "rule_note_sites";
    private static final String KEY_RESUME = "rule_sniff_sites";
    private static final String KEY_WIFI_FREE = "rule_wifi_free_sites";
    private static final String KEY_ORIGIN = "rule_origin_sites";
    private static final String KEY_DESKTOP = "rule_desktop_agent_sites";
    private static final String KEY_FIRST = "rule_name_first";
    private static final String KEY_SECOND = "rule_name_second";
    private static final String KEY_THIRD = "rule_name_third";
    private static final String KEY_LEGACY = "rule_legacy_sites";
    private static final String KEY_VIDEO = "rule_video_sites";
    private static final String KEY_AUDIO = "rule_audio_sites";
    private static final String KEY_IMAGE = "rule_image_sites";
    private static final String KEY_DOCUMENT = "rule_document_sites";
    private static final String KEY_ARCHIVE = "rule_archive_sites";
    private static final String KEY_STREAM = "rule_stream_sites";
    private static final String KEY_FEED = "rule_feed_sites";
    private static final String KEY_APP = "rule_app_sites";
    private static final String KEY_PLAYLIST = "rule_playlist_sites";
    private static final String KEY_MEDIA = "rule_media_sites";
    private static final String KEY_LIVE = "rule_live_sites";
    private static final String KEY_SOCIAL = "rule_social_sites";
    private static final String KEY_FORUM = "rule_forum_sites";
    private static final String KEY_EMBED = "rule_embed_sites";
    private static final String KEY_PODCAST = "rule_podcast_sites";
    private static final String KEY_CLOUD = "rule_cloud_sites";

    /** Pages whose parse was started and has not saved its list yet. */
    private static final Set<String> parsing = Collections.synchronizedSet(new HashSet<String>());

    /**
     * A null context or an empty url answers false before any prefs read. Otherwise the answer
     * depends only on UrlRuleStore.matchesAnyPattern over the rule string as stored right now.
     */
    private static boolean matches(Context context, String key, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        return UrlRuleStore.matchesAnyPattern(url, PrefsProvider.getInstance().getString(context, key, ""));
    }

    public static boolean isSupportedUrl(Context context, String url) {
        return matches(context, KEY_SUPPORTED, url);
    }

    /**
     * Another name for isSupportedUrl, with the same rule and the same result.
     */
    public static boolean isSupported(Context context, String url) {
        return isSupportedUrl(context, url);
    }

    /** True for a numeric video id as the JS bridge hands it over. */
    public static boolean isSupportedId(String id) {
        // Accepts only a non-empty string of digits. For example, "123" gives true, while "12a"
        // and "" give false. Length is not limited.
        return !TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id);
    }

    /** True when the media of the page come from the parser, so sniffed links wait for its result. */
    public static boolean isValidLink(Context context, String pageUrl) {
        // Uses the same rule as isSupportedUrl, so a page counts as parser-handled exactly when it
        // is supported.
        return isSupportedUrl(context, pageUrl);
    }

    /** True when sniffed links of a parser-handled page are listed at once. */
    public static boolean supportsResume(String pageUrl) {
        // There is no Context parameter, so the FileDownloader library's stored app context is
        // used. When that is null, matches answers false.
        return matches(FileDownloadHelper.getAppContext(), KEY_RESUME, pageUrl);
    }

    /** True when a failed download of the page may be parsed again. */
    public static boolean isNameSupported(Context context, String pageUrl) {
        return matches(context, KEY_NAME, pageUrl);
    }

    /** True when the page's items carry a note worth keeping on the record. */
    public static boolean isPageSupported(Context context, String pageUrl) {
        return matches(context, KEY_PAGE, pageUrl);
    }

    /**
     * These checks and the ones below are one-line lookups that differ only in the rule key they
     * pass to matches.
     */
    public static boolean skipsWifiCheck(Context context, String pageUrl) {
        return matches(context, KEY_WIFI_FREE, pageUrl);
    }

    public static boolean requiresOrigin(Context context, String pageUrl) {
        return matches(context, KEY_ORIGIN, pageUrl);
    }

    public static boolean useDesktopAgent(Context context, String url) {
        return matches(context, KEY_DESKTOP, url);
    }

    public static boolean isFirstRuleMatch(Context context, String pageUrl) {
        return matches(context, KEY_FIRST, pageUrl);
    }

    public static boolean isSecondRuleMatch(Context context, String pageUrl) {
        return matches(context, KEY_SECOND, pageUrl);
    }

    public static boolean isThirdRuleMatch(Context context, String pageUrl) {
        return matches(context, KEY_THIRD, pageUrl);
    }

    public static boolean isLegacySupported(Context context, String url) {
        return matches(context, KEY_LEGACY, url);
    }

    /**
     * The media-type checks are independent rules, so one url may match several of them or none.
     */
    public static boolean isVideoSite(Context context, String url) {
        return matches(context, KEY_VIDEO, url);
    }

    public static boolean isAudioSite(Context context, String url) {
        return matches(context, KEY_AUDIO, url);
    }

    public static boolean isImageSite(Context context, String url) {
        return matches(context, KEY_IMAGE, url);
    }

    public static boolean isDocumentSite(Context context, String url) {
        return matches(context, KEY_DOCUMENT, url);
    }

    public static boolean isArchiveSite(Context context, String url) {
        return matches(context, KEY_ARCHIVE, url);
    }

    public static boolean isStreamSite(Context context, String url) {
        return matches(context, KEY_STREAM, url);
    }

    public static boolean isFeedSite(Context context, String url) {
        return matches(context, KEY_FEED, url);
    }

    public static boolean isAppSite(Context context, String url) {
        return matches(context, KEY_APP, url);
    }

    public static boolean isPlaylistSite(Context context, String url) {
        return matches(context, KEY_PLAYLIST, url);
    }

    public static boolean isMediaSite(Context context, String url) {
        return matches(context, KEY_MEDIA, url);
    }

    public static boolean isLiveStream(Context context, String url) {
        return matches(context, KEY_LIVE, url);
    }

    public static boolean isSocialLink(Context context, String url) {
        return matches(context, KEY_SOCIAL, url);
    }

    public static boolean isForumLink(Context context, String url) {
        return matches(context, KEY_FORUM, url);
    }

    public static boolean isEmbedLink(Context context, String url) {
        return matches(context, KEY_EMBED, url);
    }

    public static boolean isPodcastLink(Context context, String url) {
        return matches(context, KEY_PODCAST, url);
    }

    public static boolean isCloudLink(Context context, String url) {
        return matches(context, KEY_CLOUD, url);
    }

    /** True when the page already has found media listed. */
    public static boolean checkCommonResult(Context context, String pageUrl) {
        // Decides only from what DownloadStore already holds for pageUrl. No rule is read and
        // nothing is fetched.
        return !DownloadStore.getInstance().getTasks(pageUrl).isEmpty();
    }

    /** Forgets that a parse of the page is under way, so it may be started again. */
    public static void clearUrlState(String pageUrl) {
        // Removing the mark lets the next parsePage for the page start a parse, even while an
        // earlier task is still running.
        if (pageUrl != null) {
            parsing.remove(pageUrl);
        }
    }

    /**
     * Parses a page in the background: targetUrl (the page itself when empty) is fetched and parsed, and
     * the list is saved for pageUrl. A page whose parse is under way is not started twice.
     */
    public static void parsePage(Context context, String pageUrl, String targetUrl, String title) {
        // add returns false when the page is already marked. Because the set is synchronized, two
        // threads asking at once start just one parse.
        if (context == null || TextUtils.isEmpty(pageUrl) || !parsing.add(pageUrl)) {
            return;
        }
        // The queued task keeps only the application context, so an Activity passed in is not held
        // while the fetch runs.
        final Context appContext = context.getApplicationContext();
        // With an empty targetUrl, the page itself is fetched and no Referer is sent. With target
        // T, T is fetched and pageUrl goes out as its Referer.
        final String fetchUrl = TextUtils.isEmpty(targetUrl) ? pageUrl : targetUrl;
        // The listener hears of the start on the calling thread, before the task is queued.
        notifyStarted(pageUrl);
        // parse catches its own exceptions and always returns a list, so saveTasks always runs and
        // always unmarks the page. The option passed is null.
        BackgroundExecutor.getInstance().execute(() ->
                saveTasks(appContext, pageUrl, fetchUrl, parse(appContext, pageUrl, fetchUrl, title), null));
    }

    /** Parses the page of a saved record again; the listener gets the option back with the result. */
    public static void submit(Context context, DownloadOption option) {
        // A null context, a null option or an empty url returns at once, without notifying the
        // listener.
        if (context == null || option == null || TextUtils.isEmpty(option.getUrl())) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        final String pageUrl = option.getUrl();
        // The result of add is ignored, so a re-parse starts even while a parse of the same page
        // is running. The first saveTasks to finish clears the mark.
        parsing.add(pageUrl);
        notifyStarted(pageUrl);
        // The page url is fetched directly with an empty title, and the option rides along so the
        // listener can match the result to its request.
        BackgroundExecutor.getInstance().execute(() ->
                saveTasks(appContext, pageUrl, pageUrl, parse(appContext, pageUrl, pageUrl, ""), option));
    }

    /**
     * Saves the media found for a page (replacing its earlier list) and tells the parse listener.
     *
     * @param sourceUrl the URL whose content gave the list
     * @param option    the re-parse request this answers, or null
     */
    public static void saveTasks(Context context, String pageUrl, String sourceUrl, List<MediaItem2> tasks,
                                 DownloadOption option) {
        // A null page returns without touching the store or the listener.
        if (pageUrl == null) {
            return;
        }
        // The page is unmarked before the list is stored, so a new parsePage for it can start as
        // soon as this call begins.
        parsing.remove(pageUrl);
        // A null list is stored as empty, so the store is still updated and the listener hears
        // that nothing was found.
        List<MediaItem2> list = tasks != null ? tasks : new ArrayList<MediaItem2>();
        DownloadStore.getInstance().restoreTasks(context, pageUrl, list);
        // The listener is read into a local once, so a concurrent change to
        // DownloadCallbacks.listener cannot cause a call on null between the check and the call.
        DownloadCallbacks.DownloadListener listener = DownloadCallbacks.listener;
        if (listener != null) {
            // The second argument is true only when at least one item was saved.
            listener.onParseFinished(pageUrl, !list.isEmpty(), option);
        }
    }

    private static void notifyStarted(String pageUrl) {
        // As in saveTasks, the listener is copied once before the null check.
        DownloadCallbacks.DownloadListener listener = DownloadCallbacks.listener;
        if (listener != null) {
            listener.onParseStarted(pageUrl);
        }
    }

    /** Fetches the URL and reads the media in it: a JSON sources answer, else the page's source elements. */
    private static ArrayList<MediaItem2> parse(Context context, String pageUrl, String fetchUrl, String title) {
        // Any failure ends with the list as filled so far, which is normally empty, so callers
        // never see an exception.
        ArrayList<MediaItem2> list = new ArrayList<>();
        try {
            // When no user agent is configured, the header is left out and OkHttp's own default is
            // sent.
            String userAgent = UrlRuleStore.getUserAgent(context);
            Request.Builder builder = new Request.Builder().url(fetchUrl);
            if (!TextUtils.isEmpty(userAgent)) {
                builder.header("User-Agent", userAgent);
            }
            // A Referer is added only when fetching a different URL from the page the list belongs
            // to.
            if (!fetchUrl.equals(pageUrl)) {
                builder.header("Referer", pageUrl);
            }
            // execute blocks until the response arrives, so this must run off the UI thread.
            // Try-with-resources closes the response on every path. The base client is used, not
            // the compat one.
            try (Response response = HttpClient.getInstance().newCall(builder.build()).execute()) {
                // A non-2xx answer or a missing body leaves the list empty. string() reads the
                // whole body into memory before parsing.
                if (response.isSuccessful() && response.body() != null) {
                    list.addAll(new JsonSourceParser().parse(context, title, pageUrl, response.body().string()));
                }
            }
            // Each item is given the user agent its page was fetched with. When none is
            // configured, the parser's own value is left in place.
            for (MediaItem2 item : list) {
                if (!TextUtils.isEmpty(userAgent)) {
                    item.setUserAgent(userAgent);
                }
            }
        } catch (Exception e) {
            // The stack trace is printed and the method returns normally, so the background task
            // goes on to saveTasks.
            e.printStackTrace();
        }
        return list;
    }
}
