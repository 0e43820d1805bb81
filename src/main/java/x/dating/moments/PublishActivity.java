/*
 * Lets the user write a moment, optionally attach a photo, and post it. The launch intent supplies
 * the starting photo path and crop mode, and initUI shows the cached user's details and the photo
 * preview. The menu's post action runs doHttpPost. When a photo is set, it is uploaded first, and
 * its returned id is sent with the text in httpPostMoments. A successful post broadcasts
 * MomentPostEvent and closes the screen. The photo can be replaced through UploadPhotoDialog,
 * whose result comes back as a PhotoUploadSuccessEvent on the bus, or it can be deleted, which
 * clears photoImageUrl.
 */
package x.dating.moments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.isseiaoki.simplecropview.CropImageView;

import java.io.File;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.model.PhotoBean;
import x.dating.api.response.XResp;
import x.dating.lib.app.XActivity;
import x.dating.lib.app.XApp;
import x.dating.lib.constant.XPhotoConst;
import x.dating.lib.dialog.UploadPhotoDialog;
import x.dating.lib.dialog.XAlertDialog;
import x.dating.lib.dialog.XProgressDialog;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.listener.UploadPhotoListener;
import x.dating.lib.model.CUserBean;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.rxbus.event.PhotoUploadSuccessEvent;
import x.dating.lib.selector.manager.XPickerM;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.FileUploadUtils;
import x.dating.lib.utils.PhotoLoaderUtils;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;
import x.dating.moments.event.MomentPostEvent;

@XLyt(lyt = "atty_publish_moment")
public class PublishActivity extends XActivity {

    @XView
    private SimpleDraweeView ivAvatar;
    @XView
    protected SimpleDraweeView ivPhoto;

    @XView
    private EditText etContent;
    @XView
    protected TextView tvUsername;
    @XView
    protected TextView tvSubject;

    @XView
    private View ivPhotoHolder;
    @XView
    private ImageView ivEditLabel;

    /**
     * Created only in initUI, after its early return, so it stays null when the screen opens
     * without a photo or without a cached user; every use is null-checked for that reason.
     */
    protected XProgressDialog progressDialog;

    /**
     * Local file path of the attached photo, used both as a File for upload and as a file URI for
     * the preview. An empty value means no photo: the post goes out as text only, or canUpload
     * blocks it.
     */
    private String photoImageUrl;

    /**
     * Crop mode taken from the intent and handed on unchanged to UploadPhotoDialog when the user
     * picks a new photo.
     */
    private CropImageView.CropMode cropMode;

    /**
     * Kept so that setPhoto can close the picker once a new photo arrives through the bus.
     */
    private UploadPhotoDialog uploadPhotoDialog;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource is looked up by name at runtime instead of through a generated R
        // field.
        getMenuInflater().inflate(XVUtils.getResId("menuMomentPost", "menu"), menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The post button is the item's action view, so its click listener is attached here
        // directly; this runs each time the menu is prepared.
        MenuItem menuItem = menu.findItem(R.id.action_post);
        menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doHttpPost();
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Posting flow: validate, show progress, then post the text at once or upload the photo first.
     * The progress dialog stays open across both network calls and is dismissed by whichever step
     * finishes or fails.
     */
    protected void doHttpPost() {
        if (!canUpload()) {
            return;
        }
        if (progressDialog != null) {
            progressDialog.show();
        }
        // No photo: the picture id is passed as null.
        if (TextUtils.isEmpty(photoImageUrl)) {
            httpPostMoments(etContent.getText().toString(), null);
            return;
        }
        // The last argument is passed as false to the upload helper; the moment is posted only
        // from the success callback.
        FileUploadUtils.getInstance().uploadPhoto2Server(XPhotoConst.PHOTO_TYPE_MOMENTS, new File(photoImageUrl),
                new UploadPhotoListener() {

                    @Override
                    public void onPhotoUploadFailed() {
                        // An upload failure only closes the progress dialog; nothing is posted and
                        // no message is shown here.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onPhotoUploadSuccessful(PhotoBean photoBean) {
                        // The text is read when the upload completes, so edits made during the
                        // upload are included.
                        String etContentString = etContent.getText().toString();
                        httpPostMoments(etContentString, photoBean.getId());
                    }
                }, false);
    }

    /**
     * Blocks only the case of no photo when the app's boolean resource requires one; empty text is
     * never rejected here.
     */
    protected boolean canUpload() {
        if (TextUtils.isEmpty(photoImageUrl) && XVUtils.getBoolean(R.bool.app_moments_photo_is_request)) {
            XToast.textToast(R.string.tips_moments_content_requested);
            return false;
        }
        return true;
    }

    protected void httpPostMoments(String content, String pictureId) {
        XClient.postMoment(content, pictureId).enqueue(new XCallBack<XResp>() {
            @Override
            public void onSuccess(Call<XResp> call, XResp response) {
                // On success: close progress, toast, broadcast MomentPostEvent on the bus, then
                // finish the activity.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                XToast.textToast(R.string.tips_date_post_successfully);
                XEventBus.getInstance().post(new MomentPostEvent());
                finish();
            }

            @Override
            public void onError(XResp response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // On error the screen stays open, and a toast appears only when the server
                // response carries a non-empty message.
                if (response != null && !TextUtils.isEmpty(response.getMessage())) {
                    XToast.textToast(response.getMessage());
                }
            }
        });

    }

    @Override
    protected void getExtraData() {
        Intent intent = getIntent();
        // With no extras, photoImageUrl and cropMode keep their null defaults.
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        photoImageUrl = bundle.getString("extra_image_url");
        cropMode = (CropImageView.CropMode) bundle.getSerializable("arg_crop_mode");
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_publish_moment_title);
    }

    @Override
    protected void initUI(Bundle bundle) {
        CUserBean user = XApp.getInstance().getCachedUser();
        // Without a photo path or a cached user, the rest of setup is skipped, including progress
        // dialog creation and bus registration.
        if (TextUtils.isEmpty(photoImageUrl) || user == null) {
            return;
        }

        // The user's own picture is loaded into ivPhoto at 300 by 300 with a gender-based
        // placeholder; the attached photo goes into ivAvatar in setPhoto.
        PhotoLoaderUtils.setPlaceholder(ivPhoto, user.getGender());
        PhotoLoaderUtils.setAvatar(ivPhoto, user.getMainPhoto(), 300, 300, null);
        tvUsername.setText(user.getName());

        String age = AppUtils.makeAge(user, true);
        // Despite its name, location holds the gender label from the picker data; the subtitle is
        // built as age, a bullet, then that label.
        String location = XPickerM.getInstance().getGender().getData(user.getGender());
        location = age + " \u2022 " + location;
        tvSubject.setText(location);

        setPhoto();

        progressDialog = new XProgressDialog(mContext);

        // Guarded so that a repeated initUI does not register twice.
        if (!XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().register(this);
        }
    }

    /**
     * Switches the layout to "photo attached": closes any open picker, shows the preview from the
     * local path, hides the empty placeholder and shows the edit label.
     */
    private void setPhoto() {
        if (uploadPhotoDialog != null) {
            uploadPhotoDialog.dismiss();
        }
        ivAvatar.setVisibility(View.VISIBLE);
        ivAvatar.setImageURI("file:///" + photoImageUrl);
        ivPhotoHolder.setVisibility(View.GONE);
        ivEditLabel.setVisibility(View.VISIBLE);
        etContent.setHint(R.string.hint_post_moments);
    }

    @Override
    @XClick(ids = {"ivEditLabel", "mPhotoLayout", "ivPhotoHolder", "ivAvatar"})
    public void onClick(View view) {
        // Repeated taps within the fast-click window are ignored.
        if (XVUtils.isFastClick()) {
            return;
        }
        int id = view.getId();
        // The edit label asks for confirmation before removing the photo.
        if (id == R.id.ivEditLabel) {
            final XAlertDialog confirmDialog = new XAlertDialog(mContext);
            confirmDialog.builder().setCanceledOnTouchOutside(true)
                    .setMsg(R.string.delete_moments_photo_dialog_title)
                    .setTitleColor(R.color.textPrimary)
                    .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    }).setPositiveButton(R.string.label_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doDeletePhoto();
                    confirmDialog.dismiss();
                }
            }).show();

        } else if (id == R.id.mPhotoLayout || id == R.id.ivPhotoHolder || id == R.id.ivAvatar) {
            // Any tap on the photo area opens the picker for the moments upload type, passing the
            // crop mode only when the intent supplied one.
            Bundle bundle = new Bundle();
            bundle.putInt("upload_type", XPhotoConst.PHOTO_TYPE_MOMENTS);
            if (cropMode != null) {
                bundle.putSerializable("arg_crop_mode", cropMode);
            }
            uploadPhotoDialog = UploadPhotoDialog.newInstance(bundle);
            uploadPhotoDialog.show(getSupportFragmentManager(), "UploadPhotoDialog");
        }
    }

    /**
     * Removes the attached photo: the file at the path is deleted from storage, not just hidden,
     * and photoImageUrl becomes empty so later checks treat the post as photo-less.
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
        ivAvatar.setImageURI("");
        ivAvatar.setVisibility(View.GONE);
        ivPhotoHolder.setVisibility(View.VISIBLE);
        ivEditLabel.setVisibility(View.GONE);
        etContent.setHint(R.string.hint_post_moments);
    }

    @Subscribe
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        if (event == null || TextUtils.isEmpty(event.pictureUrl)) {
            return;
        }
        if (event.uploadType == XPhotoConst.PHOTO_TYPE_MOMENTS) {
            photoImageUrl = event.pictureUrl;
            setPhoto();
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onInnerNoticeEvent(InnerNoticeEvent event) {
        AppUtils.showInnerNotice(event, mActivity, shownInnerAppNotice(event));
    }

    @Override
    protected void onDestroy() {
        // Unregisters only if initUI registered, which it skips when it returns early.
        super.onDestroy();
        if (XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().unregister(this);
        }
    }
}
