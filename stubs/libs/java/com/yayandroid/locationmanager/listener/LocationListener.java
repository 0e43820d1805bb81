// Stand-in for LocationManager (com.yayandroid.locationmanager), a library no registry serves here.
// Written from this project's callers only; it is not the library's code.
package com.yayandroid.locationmanager.listener;

import android.location.Location;
import android.os.Bundle;

/**
 * Everything LocationManager reports, on the main thread.
 */
public interface LocationListener {

    /** A fix arrived. */
    void onLocationChanged(Location location);

    /** Another provider is being tried (LocationManager.PROVIDER_GPS / PROVIDER_NETWORK). */
    void onProcessTypeChanged(int processType);

    /** Location permission is there; alreadyHadPermission is true as it was not asked for here. */
    void onPermissionGranted(boolean alreadyHadPermission);

    /** No fix: LocationManager.FAILED_PERMISSION or FAILED_TIMEOUT. */
    void onLocationFailed(int type);

    void onProviderEnabled(String provider);

    void onProviderDisabled(String provider);

    void onStatusChanged(String provider, int status, Bundle extras);
}
