/* Stand-in for the ad configuration library: the ad size settings. No ad SDK is linked here. */
package adinfo;

public class AdSizeConfig {
    public final float density;

    public AdSizeConfig(float density) {
        this.density = density;
    }
}
