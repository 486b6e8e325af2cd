package app.nativead;

/**
 * Holds five static int fields, each set to a fixed number by the static initializer when the
 * class first loads.
 */
public final class ViewIds {
    public static int adViewId;
    public static int closeButtonId;
    public static int headlineId;
    public static int bodyId;
    public static int callToActionId;

    static {
        ViewIds.adViewId = 2131296334;
        ViewIds.closeButtonId = 2131296350;
        ViewIds.headlineId = 2131296354;
        ViewIds.bodyId = 2131296358;
        ViewIds.callToActionId = 2131296361;
    }
}
