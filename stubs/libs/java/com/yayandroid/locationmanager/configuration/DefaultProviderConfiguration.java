// Stand-in for LocationManager (com.yayandroid.locationmanager), a library no registry serves here.
// Written from this project's callers only; it is not the library's code.
package com.yayandroid.locationmanager.configuration;

import android.util.SparseArray;

/**
 * How the platform providers (GPS, then network) are used: update interval and distance, when a
 * last known location is recent and precise enough to be taken at once, and how long to wait for
 * each provider (keyed by LocationManager.PROVIDER_GPS / PROVIDER_NETWORK).
 */
public class DefaultProviderConfiguration {
    private static final long DEFAULT_WAIT_PERIOD = 20000;

    private final long mRequiredTimeInterval;
    private final long mRequiredDistanceInterval;
    private final float mAcceptableAccuracy;
    private final long mAcceptableTimePeriod;
    private final SparseArray<Long> mWaitPeriods;

    private DefaultProviderConfiguration(Builder builder) {
        mRequiredTimeInterval = builder.requiredTimeInterval;
        mRequiredDistanceInterval = builder.requiredDistanceInterval;
        mAcceptableAccuracy = builder.acceptableAccuracy;
        mAcceptableTimePeriod = builder.acceptableTimePeriod;
        mWaitPeriods = builder.waitPeriods;
    }

    public long requiredTimeInterval() {
        return mRequiredTimeInterval;
    }

    public long requiredDistanceInterval() {
        return mRequiredDistanceInterval;
    }

    public float acceptableAccuracy() {
        return mAcceptableAccuracy;
    }

    public long acceptableTimePeriod() {
        return mAcceptableTimePeriod;
    }

    public long waitPeriod(int providerType) {
        return mWaitPeriods.get(providerType, DEFAULT_WAIT_PERIOD);
    }

    public static class Builder {
        private long requiredTimeInterval = 5 * 60 * 1000;
        private long requiredDistanceInterval;
        private float acceptableAccuracy = 5.0f;
        private long acceptableTimePeriod = 5 * 60 * 1000;
        private final SparseArray<Long> waitPeriods = new SparseArray<>();

        /** Milliseconds between updates. */
        public Builder requiredTimeInterval(int milliseconds) {
            this.requiredTimeInterval = milliseconds;
            return this;
        }

        /** Metres between updates. */
        public Builder requiredDistanceInterval(int meters) {
            this.requiredDistanceInterval = meters;
            return this;
        }

        /** Metres; a last known location at most this inaccurate can be taken at once. */
        public Builder acceptableAccuracy(float meters) {
            this.acceptableAccuracy = meters;
            return this;
        }

        /** Milliseconds; a last known location at most this old can be taken at once. */
        public Builder acceptableTimePeriod(int milliseconds) {
            this.acceptableTimePeriod = milliseconds;
            return this;
        }

        /** Milliseconds to wait for the given provider before trying the next one. */
        public Builder setWaitPeriod(int providerType, int milliseconds) {
            waitPeriods.put(providerType, (long) milliseconds);
            return this;
        }

        public DefaultProviderConfiguration build() {
            return new DefaultProviderConfiguration(this);
        }
    }
}
