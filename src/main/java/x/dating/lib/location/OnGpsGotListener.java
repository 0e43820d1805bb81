package x.dating.lib.location;

import android.location.Location;

public interface OnGpsGotListener {
    void onStart();
    void onGpsGot(Location loc);
    void onFailed();
    void onGPSClosed();
    void onPermissionsDenied();
}
