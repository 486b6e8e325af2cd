/* Stand-in for the ad SDKs' global configuration: there is no ad SDK here to configure. */
package adsconfig;

public class AdsConfig {
    private final boolean debug;

    private AdsConfig(boolean debug) {
        this.debug = debug;
    }

    public static class Builder {
        private boolean debug;

        public static Builder create() {
            return new Builder();
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public AdsConfig build() {
            return new AdsConfig(debug);
        }
    }
}
