/* Stand-in for the ad configuration library: an ad unit id holder. No ad SDK is linked here. */
package adsource;

public class FullParams {
    public final String appId;
    public final String id;

    public FullParams(String appId, String id) {
        this.appId = appId;
        this.id = id;
    }
}
