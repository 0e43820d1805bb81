package x.dating.lib.location;

import x.dating.lib.model.LocationBean;

public interface OnAddressGotListener {
    void onStart();
    void onLocationGot(LocationBean loc);
    void onAddressGot(LocationBean address);
    void onFailed();
    void onGPSClosed();
    void onPermissionsDenied();
}
