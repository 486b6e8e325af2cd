/*
 * Extends WebView with public helpers that each send one small script to the loaded page through
 * evaluateJavascript. Most go through forEachVideo, which wraps a statement in a loop over the
 * page's video elements, with the array bound to v and the index to i. The scripts run
 * asynchronously, their results are discarded, and a page with no video elements is left
 * unchanged.
 */
package android.supprot.design.widgit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of a browser tab. Besides the page it offers a few helpers that act on the page's
 * video elements through JavaScript: the chrome and web clients call them on sites where the page
 * needs a nudge (start playing, show or hide the native controls, buffer ahead, pause).
 */
public class PlayerView extends WebView {

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Runs the script on every video element of the page. */
    private void forEachVideo(String action) {
        // The action is pasted into the loop body as text, so it must be valid JavaScript that
        // refers to the current element as v[i].
        evaluateJavascript("(function(){var v=document.getElementsByTagName('video');"
                + "for(var i=0;i<v.length;i++){" + action + "}})();", null);
    }

    /** Starts playing the page's videos (muted, so that no user gesture is needed). */
    public void startPlayback() {
        // play() may return a promise that rejects when autoplay is blocked; the empty catch keeps
        // that rejection from surfacing as an uncaught error in the page.
        forEachVideo("v[i].muted=true;var p=v[i].play();if(p&&p.catch){p.catch(function(){});}");
    }

    /** Brings the first video of the page into view, so that the user sees what can be played. */
    public void showPlaybackHint() {
        // Only the first video is scrolled to, and nothing happens when the page has none.
        evaluateJavascript("(function(){var v=document.getElementsByTagName('video');"
                + "if(v.length>0){v[0].scrollIntoView({block:'center'});}})();", null);
    }

    /** Hides the native controls of the page's videos. */
    public void hideControls() {
        forEachVideo("v[i].controls=false;");
    }

    /** Shows the native controls of the page's videos. */
    public void showControls() {
        forEachVideo("v[i].controls=true;");
    }

    /** Lets the page's videos buffer ahead. */
    public void showBuffering() {
        // A readyState of 0 means no data has been loaded yet, so load() is called only then, and
        // videos that are already loading keep their progress.
        forEachVideo("v[i].preload='auto';if(v[i].readyState===0){v[i].load();}");
    }

    /** Pauses the page's videos. */
    public void pauseVideo() {
        forEachVideo("v[i].pause();");
    }
}
