/*
 * Finds the device position once and can turn it into a LocationBean holding country, state, city
 * and postal code, mapped to codes through XCityRepository. with() stores the listener and the
 * mode, then rebuilds the location manager. get() asks for permission; onPermissionGranted() then
 * checks GPS and either uses the platform's last known GPS fix or starts a request with a
 * one-second countdown. Each success path cancels and clears locationManager, and isSuccessed
 * tells the countdown whether a result was already delivered.
 */
package x.dating.lib.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.yayandroid.locationmanager.LocationManager;
import com.yayandroid.locationmanager.configuration.DefaultProviderConfiguration;
import com.yayandroid.locationmanager.configuration.GooglePlayServicesConfiguration;
import com.yayandroid.locationmanager.configuration.LocationConfiguration;
import com.yayandroid.locationmanager.listener.LocationListener;

import java.util.List;
import java.util.Locale;

import x.dating.lib.app.XApp;
import x.dating.lib.manager.ThreadPoolManager;
import x.dating.lib.model.LocationBean;
import x.dating.lib.utils.GpsUtils;

public class XLocationM implements LocationListener {
    /*
     * 地理位置管理器
     */

    private static final int RC_LOCATION_PERM = 0x12;
    private static final int MSG_CUT_DOWN = 1;

    /**
     * Set once a result has been delivered; the countdown checks it before reporting a timeout. It
     * is reset to false at the start of each attempt.
     */
    private boolean isSuccessed = false;
    /**
     * Countdown ticks left, reset to 15 for each attempt. The first tick comes one second after
     * the request. Ticks at 1 to 15 s take the count from 15 down to 0, and the tick at 16 s sees
     * 0 and ends the wait.
     */
    private int countDownCnt = 15;
    
    private static volatile XLocationM mInstance;

    private Context mContext;
    private LocationManager locationManager;
    private OnAddressGotListener mListener;
    /**
     * True means the fix is geocoded and reported through onAddressGot. False means the raw
     * coordinates go to onLocationGot.
     */
    private boolean isAddress;

    private XCityRepository globalCityRepository;

    private XLocationM() {
    }

    public static XLocationM getInstance() {
        if (mInstance == null) {
            synchronized (XLocationM.class) {
                if (mInstance == null) {
                    mInstance = new XLocationM();
                }
            }
        }
        return mInstance;
    }

    /**
     * Each call replaces the listener and the mode on the singleton and builds a new location
     * manager, so with() must come before get().
     */
    public XLocationM with(Activity activity, OnAddressGotListener listener, boolean isGetAddress) {
        this.mContext = activity;
        this.mListener = listener;
        this.isAddress = isGetAddress;
        init();

        return this;
    }

    public XLocationM with(Fragment fragment, OnAddressGotListener listener, boolean isGetAddress) {
        // getContext() is null for a detached fragment. mContext is used only for the permission
        // request; the location manager uses the application context.
        this.mContext = fragment.getContext();
        this.mListener = listener;
        this.isAddress = isGetAddress;
        init();

        return this;
    }

    private void init() {
        // No tracking is set, since one fix is wanted. Play services is used first, with a 2000 ms
        // wait and cached fixes ignored, falling back to the default providers. Those providers
        // accept a fix within 5.0 m accuracy and 2000 ms age.
        LocationConfiguration configuration = new LocationConfiguration.Builder()
                .keepTracking(false)
                .useGooglePlayServices(new GooglePlayServicesConfiguration.Builder()
                        .fallbackToDefault(true)
                        .askForGooglePlayServices(true)
                        .askForSettingsApi(true)
                        .failOnSettingsApiSuspended(true)
                        .ignoreLastKnowLocation(true)
                        .setWaitPeriod(2000)
                        .build())
                .useDefaultProviders(new DefaultProviderConfiguration.Builder()
                        .requiredTimeInterval(2000)
                        .requiredDistanceInterval(0)
                        .acceptableAccuracy(5.0f)
                        .acceptableTimePeriod(2000)
                        .setWaitPeriod(2, 3000)
                        .setWaitPeriod(3, 3000)
                        .build()
                )
                .build();

        // notify(this) routes the library's results to onLocationChanged and to the other
        // LocationListener methods below.
        locationManager = new LocationManager.Builder(XApp.getInstance().getApplicationContext())
                .configuration(configuration)
                .notify(this)
                .build();

        globalCityRepository = XCityRepository.getInstance();
    }

    /**
     * Unlike GLocationM.get(), a denial here is always reported through onPermissionsDenied, even
     * after the settings page opens for a permanent denial. A partial grant (all false) ends
     * without any listener call.
     */
    public void get() {
        XXPermissions.with(this.mContext)
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (!all) {
                            return;
                        }

                        // Permission granted, start locating
                        onPermissionGranted();
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            // If you are permanently denied permissions, guide the user to manually authorize them
                            XXPermissions.startPermissionActivity(mContext, permissions);
                        } else {
                            Log.i("Dev Test","获取录音和日历权限失败");
                        }
                        if (mListener != null) {
                            mListener.onPermissionsDenied();
                        }
                    }
                });
    }

    /**
     * The steps run in this order: GPS check, onStart, reset of the attempt state, then the fast
     * path that uses the cached GPS fix.
     */
    private void onPermissionGranted() {
        boolean openedGps = GpsUtils.isOPen();
        if (!openedGps) {
            if (mListener != null) {
                mListener.onGPSClosed();
            }
            return;
        }
        if (mListener != null) {
            mListener.onStart();
        }

        isSuccessed = false;
        countDownCnt = 15;

        // The platform's cached GPS fix is tried first. If one exists, it is used at once, and
        // neither the library request nor the countdown starts. It is null when the GPS provider
        // has no stored fix.
        android.location.LocationManager _locationManager = (android.location.LocationManager) XApp
                .getInstance().getSystemService(Context.LOCATION_SERVICE);
        Location location = _locationManager.getLastKnownLocation(
                android.location.LocationManager.GPS_PROVIDER);
        if (location != null) {
            getFromLastKnownLocation(location);
        } else {
            // Waiting for gps position callback
            locationManager.get();
            // The countdown starts together with the request, and onLocationChanged removes it
            // when any callback arrives.
            countDownHandler.sendEmptyMessageDelayed(MSG_CUT_DOWN, 1000);
        }
    }

    /**
     * Handles a fix the same way onLocationChanged handles a live fix, except that there is no
     * countdown to stop.
     */
    private void getFromLastKnownLocation(Location location) {
        if (isAddress == false) {
            isSuccessed = true;
            if (locationManager != null) {
                // Cancelling and nulling the manager marks the attempt as finished. A later
                // onLocationChanged then takes the failure branch.
                locationManager.cancel();
                locationManager = null;
            }
            if (mListener != null) {
                LocationBean loc = new LocationBean();
                // Coordinates are stored as strings built from the doubles; for example, 40.7128
                // becomes "40.7128".
                loc.setLongitude("" + location.getLongitude());
                loc.setLatitude("" + location.getLatitude());

                mListener.onLocationGot(loc);
            }
        } else {
            getAddress(location);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Any callback, even one with a null location, stops the countdown. From here, the outcome
        // is decided by this method or by getAddress.
        countDownHandler.removeMessages(MSG_CUT_DOWN);
        // A null manager means the attempt was already finished. That case, and a null location,
        // are both reported as onFailed.
        if (locationManager != null && location != null) {
            if (isAddress == false) {
                isSuccessed = true;
                if (locationManager != null) {
                    locationManager.cancel();
                    locationManager = null;
                }
                if (mListener != null) {
                    LocationBean loc = new LocationBean();
                    loc.setLongitude("" + location.getLongitude());
                    loc.setLatitude("" + location.getLatitude());

                    mListener.onLocationGot(loc);
                }
            } else {
                getAddress(location);
            }
        } else {
            if (mListener != null) {
                mListener.onFailed();
            }
        }
    }

    private void getAddress(Location location) {
        // The blocking geocoder call runs through ThreadPoolManager's executor, so the listener
        // calls inside may come from that thread rather than the caller's.
        ThreadPoolManager.getInstance().execute(() -> {
            // Locale.US fixes the language of the returned names. Those names are then matched by
            // exact name in XCityRepository.
            Geocoder gcd = new Geocoder(XApp.getInstance(), Locale.US);
            try {
                // Up to 10 candidate addresses are requested; the loop below merges them into one
                // bean.
                List<Address> addresses = gcd.getFromLocation(location.getLatitude(),
                        location.getLongitude(), 10);
                LocationBean loc = new LocationBean();
                loc.setLatitude("" + location.getLatitude());
                loc.setLongitude("" + location.getLongitude());

                // With no address, onFailed is reported. isSuccessed stays false and the manager
                // is not cancelled on this branch.
                if (addresses == null || addresses.isEmpty()) {
                    if (mListener != null) {
                        mListener.onFailed();
                    }
                } else {
                    // Marks the attempt as delivered before the merge, for the countdown's check.
                    isSuccessed = true;
                    for (Address address : addresses) {
                        // The country name comes from the first address that has a country code;
                        // later addresses do not replace it.
                        if (TextUtils.isEmpty(loc.getCountryName()) &&
                            !TextUtils.isEmpty(address.getCountryCode())) {
                            loc.setCountryName(address.getCountryName());
                        }

                        // State and city are overwritten by each later address that has them, so
                        // the last non-empty value wins.
                        if (!TextUtils.isEmpty(address.getAdminArea())) {
                            loc.setStateName(address.getAdminArea());
                        }
                        if (!TextUtils.isEmpty(address.getLocality())) {
                            loc.setCityName(address.getLocality());
                        }

                        // The longest postal code is kept. For example, "10001" followed by
                        // "10001-1234" (5 < 10 characters) ends with the second code; on equal
                        // length the first one stays.
                        if (!TextUtils.isEmpty(address.getPostalCode())) {
                            if (TextUtils.isEmpty(loc.getZipCode())) {
                                loc.setZipCode(address.getPostalCode());
                            } else {
                                if (loc.getZipCode().length() < address.getPostalCode().length()) {
                                    loc.setZipCode(address.getPostalCode());
                                }
                            }
                        }
                    }

                    // Names are turned into codes in order, and each step uses the result of the
                    // one before. If the country name has no row, its code is "", so
                    // getRegionCodeByName returns "" and getCityIdByName returns -1.
                    if (!TextUtils.isEmpty(loc.getCountryName())) {
                        loc.setCountryCode(globalCityRepository
                                .getCountryCodeByName(loc.getCountryName()));
                    }
                    if (!TextUtils.isEmpty(loc.getStateName())) {
                        loc.setRegionCode(globalCityRepository
                                .getRegionCodeByName(loc.getCountryCode(), loc.getStateName()));
                    }
                    if (!TextUtils.isEmpty(loc.getCityName())) {
                        loc.setCityId(globalCityRepository.getCityIdByName(loc.getCountryCode(), loc.getRegionCode(), loc.getCityName()));
                    }

                    // onAddressGot is sent before the manager is cancelled. The bean carries the
                    // coordinates even when no code matched.
                    if (mListener != null) {
                        mListener.onAddressGot(loc);
                    }
                    if (locationManager != null) {
                        locationManager.cancel();
                        locationManager = null;
                    }
                }
            } catch (Exception e) {
                // Exceptions, including geocoder I/O failures, are printed and reported as a
                // failure.
                e.printStackTrace();
                if (mListener != null) {
                    mListener.onFailed();
                }
            }
        });
    }

    @Override
    public void onProcessTypeChanged(int processType) {
    }

    @Override
    public void onPermissionGranted(boolean alreadyHadPermission) {
    }

    /**
     * Empty, so a failure inside the library surfaces only when the 16 s countdown runs out.
     */
    @Override
    public void onLocationFailed(int type) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates this singleton, and
     * the ticks run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler countDownHandler = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_CUT_DOWN:
                    // While ticks remain, each tick decrements the count and schedules the next
                    // one a second later.
                    if (countDownCnt > 0) {
                        countDownCnt--;
                        countDownHandler.sendEmptyMessageDelayed(MSG_CUT_DOWN, 1000);
                    } else {
                        // At zero, if a result was already delivered, the countdown ends quietly.
                        // Otherwise the manager is cancelled and onFailed is reported.
                        if (isSuccessed) {
                            break;
                        }

                        if (locationManager != null) {
                            locationManager.cancel();
                            locationManager = null;
                        }
                        if (mListener != null) {
                            mListener.onFailed();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Empty, because provider status changes play no part in an attempt.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
