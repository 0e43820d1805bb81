// Stand-in for LocationManager (com.yayandroid.locationmanager), a library no registry serves here.
// Written from this project's callers only; it is not the library's code.
package com.yayandroid.locationmanager.configuration;

/**
 * What LocationManager does: keep tracking or stop after the first fix, and the provider settings.
 */
public class LocationConfiguration {
    private final boolean mKeepTracking;
    private final GooglePlayServicesConfiguration mGooglePlayServicesConfiguration;
    private final DefaultProviderConfiguration mDefaultProviderConfiguration;

    private LocationConfiguration(Builder builder) {
        mKeepTracking = builder.keepTracking;
        mGooglePlayServicesConfiguration = builder.googlePlayServicesConfiguration;
        mDefaultProviderConfiguration = builder.defaultProviderConfiguration != null
                ? builder.defaultProviderConfiguration : new DefaultProviderConfiguration.Builder().build();
    }

    public boolean keepTracking() {
        return mKeepTracking;
    }

    public DefaultProviderConfiguration defaultProviderConfiguration() {
        return mDefaultProviderConfiguration;
    }

    public static class Builder {
        private boolean keepTracking;
        private GooglePlayServicesConfiguration googlePlayServicesConfiguration;
        private DefaultProviderConfiguration defaultProviderConfiguration;

        public Builder keepTracking(boolean keepTracking) {
            this.keepTracking = keepTracking;
            return this;
        }

        public Builder useGooglePlayServices(GooglePlayServicesConfiguration configuration) {
            this.googlePlayServicesConfiguration = configuration;
            return this;
        }

        public Builder useDefaultProviders(DefaultProviderConfiguration configuration) {
            this.defaultProviderConfiguration = configuration;
            return this;
        }

        public LocationConfiguration build() {
            return new LocationConfiguration(this);
        }
    }
}
