/*
 * Gets the device position through the Google Play services fused location client, either once
 * from the last known location or as periodic updates. A caller binds an activity or fragment and
 * a listener with with(), then calls get(). get() asks for coarse and fine location permission
 * and, only when both are granted, moves on to getLocation(). getLocation() either reads the last
 * location or, when GPS is off, shows a dialog that can open the system location settings. Results
 * from both the one-shot path and the periodic path go to the one stored OnLocationListener.
 */
package x.dating.lib.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

import x.dating.lib.R;
import x.dating.lib.dialog.XAlertDialog;
import x.dating.lib.model.LocationBean;
import x.dating.lib.utils.GpsUtils;

/**
 * Singleton around the fused location client. Each with() replaces the stored context and
 * listener, so only the latest caller gets results. with(Fragment) clears the stored activity;
 * with(Activity) keeps the fragment field, and the activity wins in getLocation and gotoOpenGPS.
 */
public class GLocationM {
    /*
     * Google Location Manager
     */
    public static final int RES_OPENED_GPS = 0x4;

    /**
     * The field is volatile so that the double-checked creation in getInstance publishes a fully
     * built instance to other threads.
     */
    private static volatile GLocationM mInstance;

    private Activity mActivity;
    private Context mContext;
    private Fragment mFragment;
    /**
     * Receives the callbacks of both the one-shot path and the periodic path. It may be null, and
     * every call site checks it before use.
     */
    private OnLocationListener mListener;

    /**
     * Built in init() from the latest non-null context. It keeps its previous value, or stays
     * null, when with(Fragment) gets a detached fragment whose getContext() is null.
     */
    private FusedLocationProviderClient fusedLocationClient;

    private GLocationM() {
    }

    public static GLocationM getInstance() {
        if (mInstance == null) {
            synchronized (GLocationM.class) {
                if (mInstance == null) {
                    mInstance = new GLocationM();
                }
            }
        }
        return mInstance;
    }

    public GLocationM with(Activity activity, OnLocationListener listener) {
        this.mActivity = activity;
        this.mListener = listener;

        this.mContext = activity;
        init();

        return this;
    }

    public GLocationM with(Fragment fragment, OnLocationListener listener) {
        this.mFragment = fragment;
        this.mActivity = null;
        this.mListener = listener;

        this.mContext = fragment.getContext();
        init();

        return this;
    }

    private void init() {
        if (mContext == null) {
            return;
        }
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);
    }

    /**
     * Needs an earlier with() call, because the permission request is made on mContext. If the
     * user grants only one of the two permissions, onGranted returns without any listener call.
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

                        // Permission granted, get the location
                        getLocation();
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // never is true when the user chose not to be asked again. In that case
                        // the system permission page is opened, and this branch makes no listener
                        // call.
                        if (never) {
                            // If you are permanently denied permissions, guide the user to manually authorize them
                            XXPermissions.startPermissionActivity(mContext, permissions);
                        } else {
                            Log.i("Dev Test","获取录音和日历权限失败");
                            if (mListener != null) {
                                mListener.onPermissionsDenied();
                            }
                        }
                    }
                });
    }

    /**
     * The checks run in order: GPS on, permissions held, a host bound. A failed permission check
     * or host check returns silently, so onStartLocation is sent only when a request is really
     * made.
     */
    public void getLocation() {
        boolean openedGps = GpsUtils.isOPen();
        if (openedGps) {
            if (!checkPermission()) {
                return;
            }

            if (mActivity == null && mFragment == null) {
                return;
            }

            if (mListener != null) {
                mListener.onStartLocation();
            }

            // The activity is preferred. For a fragment host, the fragment's current activity is
            // used, and it scopes the task listeners below.
            Activity _activity = mActivity;
            if (_activity == null) {
                _activity = mFragment.getActivity();
            }

            // The Task listeners are registered with the activity, so Play services removes them
            // when that activity stops. The last location can be null when the device has no
            // cached fix; it is passed on as it is, with fromCallback false.
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(_activity, (location) -> {
                        if (mListener != null) {
                            mListener.onLocationGot(location, false);
                        }
                    })
                    .addOnFailureListener(_activity, (e) -> {
                        if (mListener != null) {
                            mListener.onLocationFailed(false);
                        }
                    });
        } else {
            Activity _activity = mActivity;
            if (_activity == null) {
                _activity = mFragment.getActivity();
            }
            // GPS is off, so the user is asked to turn it on. Cancel reports onCancelGps; open
            // goes to the location settings; the dialog is dismissed in both cases.
            XAlertDialog dialog = new XAlertDialog(_activity);
            dialog.builder()
                    .setCanceledOnTouchOutside(true)
                    .setMsg(R.string.tips_open_gps)
                    .setNegativeButton(R.string.label_cancel, v -> {
                        if (mListener != null) {
                            mListener.onCancelGps();
                        }

                        dialog.dismiss();
                    }).setPositiveButton(R.string.label_open, v -> {
                        gotoOpenGPS();

                        dialog.dismiss();
                    }).show();
        }
    }

    private boolean checkPermission() {
        return XXPermissions.isGranted(mContext,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * RES_OPENED_GPS (4) comes back as the request code in the host's onActivityResult, which lets
     * the host recognise the return from the settings screen. An activity host takes precedence
     * over a fragment.
     */
    private void gotoOpenGPS() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

        if (mActivity != null) {
            mActivity.startActivityForResult(intent, RES_OPENED_GPS);
        } else if (mFragment != null) {
            mFragment.startActivityForResult(intent, RES_OPENED_GPS);
        }
    }

    /*
     * request location updates
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // One result can batch several fixes. Each fix is passed on separately, with
            // fromCallback true, marking it as a periodic update.
            if (locationResult == null) {
                return;
            }

            for (Location location : locationResult.getLocations()) {
                if (mListener != null) {
                    mListener.onLocationGot(location, true);
                }
            }
        }
    };

    public void requestLocationUpdates() {
        // Intervals are in milliseconds. The wanted interval is 2 * 60 * 60 * 1000 = 7,200,000
        // (two hours). The fastest interval is 3,600,000 (one hour), the quickest rate accepted
        // when fixes are available sooner.
        LocationRequest locationRequest = LocationRequest.create();
        // 每过2小时检测一次
        locationRequest.setInterval(2 * 60 * 60 * 1000);
        // 最快1小时检测一次
        locationRequest.setFastestInterval(1 * 60 * 60 * 1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // The request object is built before these checks but dropped if permission or a host is
        // missing. Nothing is reported in that case.
        if (!checkPermission()) {
            return;
        }

        if (mActivity == null && mFragment == null) {
            return;
        }

        // Callbacks run on the main looper, so listener calls from this path happen on the UI
        // thread. Updates continue until cancelLocationUpdates(), which removes them by passing
        // the same callback object.
        fusedLocationClient.requestLocationUpdates(locationRequest,
                locationCallback,
                Looper.getMainLooper());
    }

    public void cancelLocationUpdates() {
        // fusedLocationClient is null until a with() call with a usable context has built it.
        if (fusedLocationClient == null || locationCallback == null) {
            return;
        }

        fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * fromCallback tells the one-shot last-location result (false) apart from a periodic update
     * (true).
     */
    public interface OnLocationListener {
        void onStartLocation();

        void onLocationGot(Location location, boolean fromCallback);
        void onLocationFailed(boolean fromCallback);
        void onCancelGps();
        void onPermissionsDenied();
    }

    public interface OnAddressListener {
        void onAddressGot(LocationBean address);
    }
}
