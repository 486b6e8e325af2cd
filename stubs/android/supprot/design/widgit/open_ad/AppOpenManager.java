/* Stand-in for the app-open ad manager's switches: no ad SDK is linked here. */
package android.supprot.design.widgit.open_ad;

public class AppOpenManager {
    public static boolean d;
    public static boolean e;
    public static boolean f;
    public static boolean enabled;
}
