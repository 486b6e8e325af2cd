/* Stand-in for the ad configuration library: the ad placement name. No ad SDK is linked here. */
package adinfo;

public class Navigator {
    private final String placement;

    public Navigator(String placement) {
        this.placement = placement;
    }

    public String getPlacement() {
        return placement;
    }
}
