/*
 * Drives the photo verification screen, which needs both a photo and a region derived from GPS
 * before it uploads. The shared location manager is bound in initUI and asked for updates on each
 * resume. A tap on the region field clears the stored region and requests a fix. A fix stops the
 * updates and is reverse-geocoded into a comma-joined region string that is shown and kept in
 * gpsRegion. The upload click opens the chooser when no photo is set, and otherwise uploads only
 * if gpsRegion is set. After a successful upload, the region is sent to the server. Location
 * updates are cancelled when the screen is destroyed.
 */
package app.wellelio.dating.basic.profile;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.wellelio.dating.R;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.model.PhotoBean;
import x.dating.api.response.XResp;
import x.dating.basic.profiles.VerifyActivity;
import x.dating.lib.dialog.XProgressDialog;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.location.GLocationM;
import x.dating.lib.model.LocationBean;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.rxbus.event.PhotoUploadSuccessEvent;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.GpsUtils;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;

@XLyt(lyt = "atty_verify")
public class VerifyActivityApp extends VerifyActivity implements GLocationM.OnLocationListener {
    @XView
    private TextView tvRegion;

    protected XProgressDialog loadingDialog;

    /**
     * This is the shared singleton, bound to this activity in initUI.
     */
    private GLocationM mGLocationM = GLocationM.getInstance();

    /**
     * An empty string means no region is known yet; both onUploadClick and onUploadSuccessful
     * check for this.
     */
    private String gpsRegion = "";

    @Override
    protected void initUI(Bundle savedInstanceState) {
        super.initUI(savedInstanceState);
        // The activity registers itself as the listener, so the location callbacks below receive
        // its results.
        mGLocationM.with(mActivity, this);

        loadingDialog = new XProgressDialog(mContext);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != mGLocationM) {
            mGLocationM.requestLocationUpdates();
        }
    }

    @XClick(ids = {"tvRegion"})
    public void onLocationClick(View v) {
        if (XVUtils.isFastClick()) return;

        // The region is cleared before the new lookup, so a stale region cannot pass the upload
        // check while the lookup runs.
        gpsRegion = "";
        if (null != loadingDialog) loadingDialog.show();
        if (null != mGLocationM) mGLocationM.get();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request code 4: returning from the GPS settings screen
        if (4 == requestCode) {
            // Location is read again after that screen closes, and the base handler still runs
            // afterwards.
            if (null != mGLocationM) mGLocationM.getLocation();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStartLocation() {

    }

    @Override
    public void onCancelGps() {
        // Cancelling GPS only hides the loading dialog and shows no message.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onPermissionsDenied() {

    }

    @Override
    public void onLocationGot(Location location, boolean fromCallback) {
        if (null == location) {
            // A null fix is handled the same way as a failed one, with the dialog dismissed and a
            // toast shown.
            onLocationFailed(fromCallback);
        } else {
            // Updates stop once one fix arrives, so only one address lookup starts per fix.
            if (null != mGLocationM) mGLocationM.cancelLocationUpdates();

            GpsUtils.getAddress(location.getLatitude(), location.getLongitude(), new GLocationM.OnAddressListener() {
                @Override
                public void onAddressGot(LocationBean locationBean) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // If locationBean is null, the dialog is still dismissed but gpsRegion stays
                    // empty.
                    if (null != locationBean) {
                        gpsRegion = locationBean.getCityName();
                        // Parts are joined as country, state, then city. For example, city
                        // "Austin", state "Texas" and country "US" give "US, Texas, Austin". An
                        // empty city gives "US, Texas".
                        gpsRegion = TextUtils.isEmpty(gpsRegion) ? locationBean.getStateName() : locationBean.getStateName() + ", " + gpsRegion;
                        gpsRegion = TextUtils.isEmpty(gpsRegion) ? locationBean.getCountryName() : locationBean.getCountryName() + ", " + gpsRegion;
                        tvRegion.setText(gpsRegion);
                    }
                }
            });
        }
    }

    @Override
    public void onLocationFailed(boolean fromCallback) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        XToast.textToast(R.string.tips_failed_location);
    }

    @Override
    protected void onUploadClick() {
        // photoImageUrl comes from the base class; while it is empty, the tap opens the photo
        // chooser.
        if (TextUtils.isEmpty(photoImageUrl)) {
            openChooseDialog();
        } else {
            if (!TextUtils.isEmpty(gpsRegion)) {
                upload2server();
            } else {
                // The toast names location as the missing parameter.
                String toastMsg = XVUtils.getString(R.string.tips_param_request, R.string.label_location);
                XToast.textToast(toastMsg);
            }
        }
    }

    @Override
    protected void onUploadSuccessful(PhotoBean photoBean) {
        // Without a region, nothing extra is sent after the upload.
        if (TextUtils.isEmpty(gpsRegion)) return;

        // The response body is ignored on success.
        XClient.updateVerifyInfo(gpsRegion).enqueue(new XCallBack<XResp>() {
            @Override
            public void onSuccess(Call<XResp> call, XResp resp) {

            }
        });
    }

    @Override
    @Subscribe
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        // This only delegates to the base handler, with the @Subscribe annotation kept on the
        // overriding method.
        super.onPhotoUploaded(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This stops the updates requested in onResume and onLocationClick.
        if (null != mGLocationM) {
            mGLocationM.cancelLocationUpdates();
        }
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onInnerNoticeEvent(InnerNoticeEvent event) {
        //全局收到内部推送通知时候的处理
        AppUtils.showInnerNotice(event, mActivity, shownInnerAppNotice(event));
    }
}
