// Stand-in for LocationManager (com.yayandroid.locationmanager), a library no registry serves here.
// Written from this project's callers only; it is not the library's code.
package com.yayandroid.locationmanager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.yayandroid.locationmanager.configuration.DefaultProviderConfiguration;
import com.yayandroid.locationmanager.configuration.LocationConfiguration;
import com.yayandroid.locationmanager.listener.LocationListener;

/**
 * Gets the device location with the platform's android.location.LocationManager.
 * get() takes a last known location at once if it is recent and precise enough (see
 * DefaultProviderConfiguration); otherwise it asks GPS for updates, then the network provider,
 * each for its wait period, skipping disabled ones, and reports onLocationFailed when none gave
 * a fix. Without keepTracking it stops after the first fix. Callbacks run on the main thread.
 * Location permission must have been granted before get().
 */
public class LocationManager {
    public static final int PROVIDER_GPS = 2;
    public static final int PROVIDER_NETWORK = 3;
    public static final int FAILED_PERMISSION = 1;
    public static final int FAILED_TIMEOUT = 2;

    private static final int[] PROVIDER_ORDER = {PROVIDER_GPS, PROVIDER_NETWORK};

    private final Context mContext;
    private final LocationConfiguration mConfiguration;
    private final LocationListener mListener;
    private final android.location.LocationManager mSystem;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** Index in PROVIDER_ORDER of the provider being asked, -1 when idle. */
    private int mCurrent = -1;

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            mSystem.removeUpdates(mSystemListener);
            tryProvider(mCurrent + 1);
        }
    };

    private final android.location.LocationListener mSystemListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            mListener.onStatusChanged(provider, status, extras);
        }

        @Override
        public void onProviderEnabled(String provider) {
            mListener.onProviderEnabled(provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            mListener.onProviderDisabled(provider);
        }
    };

    private LocationManager(Builder builder) {
        mContext = builder.context;
        mConfiguration = builder.configuration;
        mListener = builder.listener;
        mSystem = (android.location.LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public void get() {
        cancel();
        if (!hasPermission()) {
            mListener.onLocationFailed(FAILED_PERMISSION);
            return;
        }
        mListener.onPermissionGranted(true);

        DefaultProviderConfiguration providers = mConfiguration.defaultProviderConfiguration();
        for (int type : PROVIDER_ORDER) {
            Location last = mSystem.getLastKnownLocation(providerName(type));
            if (last != null
                    && System.currentTimeMillis() - last.getTime() <= providers.acceptableTimePeriod()
                    && last.hasAccuracy() && last.getAccuracy() <= providers.acceptableAccuracy()) {
                onFix(last);
                if (!mConfiguration.keepTracking()) {
                    return;
                }
                break;
            }
        }
        tryProvider(0);
    }

    /** Stops all updates and waits. */
    public void cancel() {
        mHandler.removeCallbacks(mTimeout);
        mSystem.removeUpdates(mSystemListener);
        mCurrent = -1;
    }

    @SuppressLint("MissingPermission")
    private void tryProvider(int index) {
        while (index < PROVIDER_ORDER.length
                && !mSystem.isProviderEnabled(providerName(PROVIDER_ORDER[index]))) {
            index++;
        }
        if (index >= PROVIDER_ORDER.length) {
            mCurrent = -1;
            mListener.onLocationFailed(FAILED_TIMEOUT);
            return;
        }
        mCurrent = index;
        int type = PROVIDER_ORDER[index];
        DefaultProviderConfiguration providers = mConfiguration.defaultProviderConfiguration();
        mListener.onProcessTypeChanged(type);
        mSystem.requestLocationUpdates(providerName(type), providers.requiredTimeInterval(),
                providers.requiredDistanceInterval(), mSystemListener, Looper.getMainLooper());
        // While tracking, a provider that delivered keeps running; the wait only bounds the first fix.
        mHandler.postDelayed(mTimeout, providers.waitPeriod(type));
    }

    private void onFix(Location location) {
        mHandler.removeCallbacks(mTimeout);
        if (!mConfiguration.keepTracking()) {
            cancel();
        }
        mListener.onLocationChanged(location);
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static String providerName(int type) {
        return type == PROVIDER_GPS ? android.location.LocationManager.GPS_PROVIDER
                : android.location.LocationManager.NETWORK_PROVIDER;
    }

    public static class Builder {
        private final Context context;
        private LocationConfiguration configuration;
        private LocationListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder configuration(LocationConfiguration configuration) {
            this.configuration = configuration;
            return this;
        }

        public Builder notify(LocationListener listener) {
            this.listener = listener;
            return this;
        }

        public LocationManager build() {
            return new LocationManager(this);
        }
    }
}
