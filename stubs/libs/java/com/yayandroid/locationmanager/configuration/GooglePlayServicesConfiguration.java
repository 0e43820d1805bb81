// Stand-in for LocationManager (com.yayandroid.locationmanager), a library no registry serves here.
// Written from this project's callers only; it is not the library's code.
package com.yayandroid.locationmanager.configuration;

/**
 * Settings for locating through Google Play services. This stand-in locates with the platform
 * providers only (as with fallbackToDefault), so the values are kept but not acted on.
 */
public class GooglePlayServicesConfiguration {
    private final boolean mFallbackToDefault;
    private final boolean mAskForGooglePlayServices;
    private final boolean mAskForSettingsApi;
    private final boolean mFailOnSettingsApiSuspended;
    private final boolean mIgnoreLastKnowLocation;
    private final long mWaitPeriod;

    private GooglePlayServicesConfiguration(Builder builder) {
        mFallbackToDefault = builder.fallbackToDefault;
        mAskForGooglePlayServices = builder.askForGooglePlayServices;
        mAskForSettingsApi = builder.askForSettingsApi;
        mFailOnSettingsApiSuspended = builder.failOnSettingsApiSuspended;
        mIgnoreLastKnowLocation = builder.ignoreLastKnowLocation;
        mWaitPeriod = builder.waitPeriod;
    }

    public static class Builder {
        private boolean fallbackToDefault = true;
        private boolean askForGooglePlayServices;
        private boolean askForSettingsApi = true;
        private boolean failOnSettingsApiSuspended;
        private boolean ignoreLastKnowLocation;
        private long waitPeriod = 20000;

        public Builder fallbackToDefault(boolean fallbackToDefault) {
            this.fallbackToDefault = fallbackToDefault;
            return this;
        }

        public Builder askForGooglePlayServices(boolean askForGooglePlayServices) {
            this.askForGooglePlayServices = askForGooglePlayServices;
            return this;
        }

        public Builder askForSettingsApi(boolean askForSettingsApi) {
            this.askForSettingsApi = askForSettingsApi;
            return this;
        }

        public Builder failOnSettingsApiSuspended(boolean failOnSettingsApiSuspended) {
            this.failOnSettingsApiSuspended = failOnSettingsApiSuspended;
            return this;
        }

        public Builder ignoreLastKnowLocation(boolean ignoreLastKnowLocation) {
            this.ignoreLastKnowLocation = ignoreLastKnowLocation;
            return this;
        }

        /** Milliseconds to wait for a fix. */
        public Builder setWaitPeriod(int milliseconds) {
            this.waitPeriod = milliseconds;
            return this;
        }

        public GooglePlayServicesConfiguration build() {
            return new GooglePlayServicesConfiguration(this);
        }
    }
}
