/*
 * Holds process-wide mutable strings that any class may read or assign. They are neither
 * synchronized nor persisted, so they start over with each process.
 */
package app.session;

/**
 * The signed-in state of the site API that the JS bridge talks to: the headers its requests carry.
 */
public class SessionState {
    public static String authToken = "";
    public static String cookie = "";
    public static String clientId = "";
    public static String sessionId = "";
}
