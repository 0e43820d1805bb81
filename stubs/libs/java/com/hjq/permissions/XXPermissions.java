// Stand-in for XXPermissions (com.hjq.permissions), a library no registry serves here.
// Written from this project's callers only; it is not the library's code.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission requests: with(context).permission(...).request(callback).
 * Permissions already held are reported granted at once. Otherwise the missing ones are asked
 * for with the system dialog through a headless fragment added to the context's activity, which
 * receives onRequestPermissionsResult and calls the callback.
 */
public final class XXPermissions {
    private static final String FRAGMENT_TAG = "XXPermissions.Request";

    private final Context mContext;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(Context context) {
        mContext = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String permission) {
        if (!mPermissions.contains(permission)) {
            mPermissions.add(permission);
        }
        return this;
    }

    public XXPermissions permission(List<String> permissions) {
        for (String permission : permissions) {
            permission(permission);
        }
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> denied = getDenied(mContext, mPermissions);
        if (denied.isEmpty()) {
            callback.onGranted(new ArrayList<>(mPermissions), true);
            return;
        }
        Activity activity = findActivity(mContext);
        if (activity == null || activity.isFinishing()) {
            // The system dialog needs an activity; without one nothing can be asked.
            deliver(callback, mPermissions, denied, false);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.mPermissions = new ArrayList<>(mPermissions);
        fragment.mToAsk = denied;
        fragment.mCallback = callback;
        activity.getFragmentManager().beginTransaction()
                .add(fragment, FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    public static boolean isGranted(Context context, String... permissions) {
        return getDenied(context, Arrays.asList(permissions)).isEmpty();
    }

    /**
     * Opens this app's page in the system settings, where the user can switch permissions on by
     * hand.
     */
    public static void startPermissionActivity(Context context, List<String> permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (findActivity(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static List<String> getDenied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!isKnownOnThisDevice(permission)) {
                // A permission newer than the system can't be asked for and guards nothing here.
                continue;
            }
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private static boolean isKnownOnThisDevice(String permission) {
        if ("android.permission.READ_MEDIA_IMAGES".equals(permission)) {
            return Build.VERSION.SDK_INT >= 33;
        }
        if ("android.permission.ACCESS_MEDIA_LOCATION".equals(permission)) {
            return Build.VERSION.SDK_INT >= 29;
        }
        return true;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Granted ones go to onGranted (all = nothing denied), denied ones to onDenied.
     */
    private static void deliver(OnPermissionCallback callback, List<String> asked, List<String> denied,
                                boolean never) {
        List<String> granted = new ArrayList<>(asked);
        granted.removeAll(denied);
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.onDenied(new ArrayList<>(denied), never);
        }
    }

    /**
     * Headless fragment that asks for the missing permissions once and removes itself when the
     * answer arrives.
     */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 0x3c;

        private List<String> mPermissions;
        private List<String> mToAsk;
        private OnPermissionCallback mCallback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mCallback == null) {
                // Recreated by the system after the request was made: nobody waits for it now.
                remove();
                return;
            }
            requestPermissions(mToAsk.toArray(new String[0]), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (mCallback == null) {
                return;
            }
            Activity activity = getActivity();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            List<String> answered = Arrays.asList(permissions);
            for (String permission : mToAsk) {
                int i = answered.indexOf(permission);
                if (i >= 0 && i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    continue;
                }
                denied.add(permission);
                // An interrupted request answers nothing; that is a plain denial. After a real
                // refusal the system stops offering the rationale only once the user has chosen
                // "don't ask again".
                if (i >= 0 && activity != null && !activity.shouldShowRequestPermissionRationale(permission)) {
                    never = true;
                }
            }
            OnPermissionCallback callback = mCallback;
            mCallback = null;
            remove();
            deliver(callback, mPermissions, denied, never);
        }

        private void remove() {
            FragmentManager manager = getFragmentManager();
            if (manager != null) {
                manager.beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
