/* Stand-in for the ad configuration library: the request settings. No ad SDK is linked here. */
package adconfig;

import adinfo.AdSizeConfig;
import adinfo.SplashOptions;

public class AdConfig {
    private int requestCount;
    private AdSizeConfig sizeConfig;
    private SplashOptions splashOptions;

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public void setSizeConfig(AdSizeConfig sizeConfig) {
        this.sizeConfig = sizeConfig;
    }

    public void setSplashOptions(SplashOptions splashOptions) {
        this.splashOptions = splashOptions;
    }
}
