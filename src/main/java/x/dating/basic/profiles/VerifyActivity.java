/*
 * Lets the user pick, crop, preview and upload a verification photo. The picked photo arrives
 * through a bus event, not a return value: UploadPhotoDialog is shown, and onPhotoUploaded
 * receives a local file path, deletes the earlier pick and previews the new one. The upload button
 * opens the chooser while nothing is picked and otherwise uploads the stored file. A successful
 * upload posts a verify-status event and closes the screen.
 */
package x.dating.basic.profiles;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.isseiaoki.simplecropview.CropImageView;

import java.io.File;

import x.dating.api.model.PhotoBean;
import x.dating.basic.R;
import x.dating.lib.app.XActivity;
import x.dating.lib.constant.XPhotoConst;
import x.dating.lib.dialog.UploadPhotoDialog;
import x.dating.lib.dialog.XProgressDialog;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.listener.UploadPhotoListener;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.rxbus.event.PhotoUploadSuccessEvent;
import x.dating.lib.rxbus.event.VerifyStatusChangedEvent;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.FileUploadUtils;
import x.dating.lib.utils.PhotoLoaderUtils;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;

@XLyt(lyt = "atty_verify")
public class VerifyActivity extends XActivity {

    @XView
    private SimpleDraweeView ivPhoto;

    /**
     * Local path of the current pick; empty or null means nothing is picked, and at most one file
     * is kept.
     */
    protected String photoImageUrl;
    protected XProgressDialog progressDialog;

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_verification);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        progressDialog = new XProgressDialog(mContext);

        // Registration has to happen here so that the dialog's PhotoUploadSuccessEvent reaches
        // onPhotoUploaded.
        if (!XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().register(this);
        }
    }

    @XClick(ids = {"ivPhoto", "btnUploadPhoto"})
    public void onPhotoClick(View v) {
        if (XVUtils.isFastClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.ivPhoto) {
            openChooseDialog();

        } else if (id == R.id.btnUploadPhoto) {
            onUploadClick();
        }
    }

    /**
     * For example, the first tap with nothing picked opens the chooser, and after a pick the same
     * button uploads.
     */
    protected void onUploadClick() {
        if (TextUtils.isEmpty(photoImageUrl)) {
            openChooseDialog();
        } else {
            upload2server();
        }
    }

    protected void openChooseDialog() {
        Bundle bundle = new Bundle();
        bundle.putInt("upload_type", XPhotoConst.PHOTO_TYPE_VERIFY_PHOTO);
        bundle.putSerializable("arg_crop_mode", getCropMode());

        UploadPhotoDialog dialog = UploadPhotoDialog.newInstance(bundle);
        dialog.show(getSupportFragmentManager(), "UploadPhotoDialog");
    }

    /**
     * Passed to the chooser dialog; subclasses can override it to change the crop ratio.
     */
    protected CropImageView.CropMode getCropMode() {
        return CropImageView.CropMode.RATIO_4_3;
    }

    /**
     * On failure the dialog is only dismissed and photoImageUrl is kept, so pressing upload again
     * retries the same file. On success the subclass hook runs before the toast, the status event
     * (12) and finish.
     */
    protected void upload2server() {
        if (progressDialog != null) {
            progressDialog.show();
        }

        FileUploadUtils.getInstance().uploadPhoto2Server(XPhotoConst.PHOTO_TYPE_VERIFY_PHOTO,
                new File(photoImageUrl), new UploadPhotoListener() {
                    @Override
                    public void onPhotoUploadFailed() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onPhotoUploadSuccessful(PhotoBean photoBean) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        onUploadSuccessful(photoBean);

                        XToast.textToast(R.string.tips_upload_verify_photo_successfully);
                        XEventBus.getInstance().post(new VerifyStatusChangedEvent(12));
                        finish();
                    }
                }, false);
    }

    /**
     * 照片上传成功，子类可重写
     */
    protected void onUploadSuccessful(PhotoBean photoBean) {
    }

    @XClick(ids = "ivHomeIndicate")
    public void onHomeClick(View v) {
        if (XVUtils.isFastClick()) {
            return;
        }

        onBackPressed();
    }

    @Subscribe
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        // Events with a different uploadType or an empty URL are ignored.
        if (null != event
                && !TextUtils.isEmpty(event.pictureUrl)
                && event.uploadType == XPhotoConst.PHOTO_TYPE_VERIFY_PHOTO) {
            //仅保存一张照片
            doDeletePhoto();
            photoImageUrl = event.pictureUrl;

            // The path becomes a file URI for the preview; if no controller is returned, the path
            // is still stored but the preview is unchanged.
            DraweeController controller = PhotoLoaderUtils.getDraweeController(ivPhoto, Uri.parse("file:///" + photoImageUrl));
            if (controller != null) {
                ivPhoto.setController(controller);
            }
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onInnerNoticeEvent(InnerNoticeEvent event) {
        AppUtils.showInnerNotice(event, mActivity, shownInnerAppNotice(event));
    }

    /**
     * Removes the previous pick from disk and clears the path before the new path replaces it.
     */
    private void doDeletePhoto() {
        if (TextUtils.isEmpty(photoImageUrl)) {
            return;
        }

        File file = new File(photoImageUrl);
        if (file.exists()) {
            file.delete();
        }

        photoImageUrl = "";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering here is not guarded by isRegistered, so any exception it throws is caught
        // and printed instead of escaping onDestroy.
        try {
            XEventBus.getInstance().unregister(this);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }
}
