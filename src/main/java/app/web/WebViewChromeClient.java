/*
 * Chrome client that watches a WebView page and reacts on the app side. Console messages that
 * begin with a configured prefix are parsed as URIs and dispatched by an action query parameter,
 * either forwarding a JSON payload to JsBridge or logging a name/value event through ReportHelper.
 * Alerts from URLs matching a stored pattern are suppressed, and one configured permission
 * resource is granted. Once loading passes 75 percent, the bridge is injected and delayed player
 * calls are posted on supported sites; load and style scripts are injected on every progress
 * update.
 */
package app.web;

import android.content.Context;
import android.net.Uri;
import android.supprot.design.widgit.view.PlayerView;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import app.browser.BaseChromeClient;
import app.res.StringDecryptor;
import app.support.SupportChecker;
import app.util.AppConfig;
import app.util.ReportHelper;
import app.webbridge.JsBridge;
import app.webbridge.ScriptInjector;

import org.json.JSONObject;

public abstract class WebViewChromeClient extends BaseChromeClient {

    private Context context;
    private long lastProgressTime;

    public WebViewChromeClient(Context context) {
        super();
        this.context = context;
    }

    /**
     * Always returns true, so the message counts as handled and does not go to the default console
     * handling, whether or not it matched.
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (consoleMessage != null) {
            try {
                String msg = consoleMessage.message();
                if (!TextUtils.isEmpty(msg)) {
                    // Messages without the prefix are ignored; those with it are read as a URI
                    // whose query carries the action name.
                    if (msg.startsWith(StringDecryptor.decrypt("", ""))) {
                        Uri uri = Uri.parse(msg);
                        String action = uri.getQueryParameter(StringDecryptor.decrypt("", ""));
                        if (!TextUtils.isEmpty(action)) {
                            // string switch on the action: matched by hash first, then by value
                            int hashCode = action.hashCode();
                            // -1 marks an unknown action; action 1 is recognised but has no case
                            // below, so it reaches default just like -1.
                            int actionType;
                            if (hashCode != -1254460508) {
                                if (hashCode != -989281912) {
                                    if (hashCode == -512823353 && action.equals(StringDecryptor.decrypt("", ""))) {
                                        actionType = 1;
                                    } else {
                                        actionType = -1;
                                    }
                                } else if (action.equals(StringDecryptor.decrypt("", ""))) {
                                    actionType = 0;
                                } else {
                                    actionType = -1;
                                }
                            } else if (action.equals(StringDecryptor.decrypt("", ""))) {
                                actionType = 2;
                            } else {
                                actionType = -1;
                            }
                            switch (actionType) {
                                case 0: {
                                    // The payload is everything after the first '#'. A '#' at
                                    // index 0, or no '#' at all (-1), sends nothing; for a message
                                    // ending in #{"k":1}, the text {"k":1} is sent.
                                    int pos = msg.indexOf('#');
                                    if (pos > 0) {
                                        String json = msg.substring(pos + 1);
                                        JsBridge.sendMessage(context, json, null);
                                    }
                                }
                                break;
                                case 2: {
                                    // Here the fragment itself is the JSON object holding a name
                                    // and a value. optString returns an empty string for a missing
                                    // key, so an event is logged only when both are present; a
                                    // malformed fragment throws a JSONException, which is caught
                                    // below.
                                    String fragment = uri.getFragment();
                                    if (!TextUtils.isEmpty(fragment)) {
                                        JSONObject jsonObject = new JSONObject(fragment);
                                        String name = jsonObject.optString(StringDecryptor.decrypt("", ""));
                                        String value = jsonObject.optString(StringDecryptor.decrypt("", ""));
                                        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                                            ReportHelper.logEvent(context, name, value);
                                        }
                                    }
                                }
                                break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // A URL matching the stored pattern has its alert cancelled and true returned, so no
        // dialog appears and page script continues as if the alert had been dismissed.
        if (AppConfig.matchesStoredPattern(context, url)) {
            result.cancel();
            return true;
        }
        // Otherwise the URL is reported, and returning false lets the WebView show its default
        // alert.
        if (!TextUtils.isEmpty(url)) {
            ReportHelper.logEvent(context, StringDecryptor.decrypt("", ""), url);
        }
        return false;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        String[] requestedResources = request.getResources();

        // A request containing the configured resource is granted for that one resource only, and
        // none of its other requested resources are granted; requests without it go to the
        // superclass.
        for (int i = 0; i < requestedResources.length; i++) {
            if (StringDecryptor.decrypt("", "").equals(requestedResources[i])) {
                request.grant(new String[]{requestedResources[i]});
                return;
            }
        }
        super.onPermissionRequest(request);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Injection is throttled to at most once per 300 ms and only at 75 percent progress or
        // more. With lastProgressTime at 1000, a call at 1200 with progress 80 is skipped, while
        // one at 1400 runs and stores 1400. The field starts at 0, so the first call at 75 or more
        // always passes.
        if (System.currentTimeMillis() - lastProgressTime > 300 && newProgress >= 75) {
            lastProgressTime = System.currentTimeMillis();
            JsBridge.injectBridge(view, view.getUrl());
            if (SupportChecker.isVideoSite(context, view.getUrl())) {
                // The cast requires the WebView given to this client to be a PlayerView; playback
                // is posted to start 2000 ms later rather than at once.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((PlayerView) view).startPlayback();
                    }
                }, 2000);
            } else {
                // Checked only when the URL is not a video site; a media site gets a playback hint
                // after 1500 ms.
                boolean isMediaSite = SupportChecker.isMediaSite(context, view.getUrl());
                if (isMediaSite) {
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((PlayerView) view).showPlaybackHint();
                        }
                    }, 1500);
                }
            }
        }
        // These run on every progress update, outside the throttle, with the current progress
        // passed on.
        ScriptInjector.injectLoadScript(view, newProgress);
        ScriptInjector.injectStyleScript(view, newProgress);
    }
}
