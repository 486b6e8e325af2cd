/* Stand-in for the ad configuration library: the splash ad options. No ad SDK is linked here. */
package adinfo;

public class SplashOptions {
    public final boolean firstOpen;

    public SplashOptions(boolean firstOpen) {
        this.firstOpen = firstOpen;
    }
}
