package app.crash;

/**
 * Posted on the event bus when the renderer of a tab's web view crashed: the host replaces the
 * tab's web view.
 */
public class WebViewCrashEvent {
}
