/*
 * Holds three static int fields that the static initializer fills with fixed numbers when the
 * class loads.
 */
package app.nativead;

public final class LayoutIds {
    public static int nativeAdLayout;
    public static int nativeAdLayoutCompact;
    public static int nativeAdLayoutWide;

    static {
        LayoutIds.nativeAdLayout = 2131492910;
        LayoutIds.nativeAdLayoutCompact = 2131492911;
        LayoutIds.nativeAdLayoutWide = 2131492912;
    }
}
