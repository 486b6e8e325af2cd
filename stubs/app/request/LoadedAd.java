/* Stand-in for the ad library's loaded-ad descriptor: never created here, since no ad fills. */
package app.request;

public class LoadedAd {
    private final String type;

    public LoadedAd(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
