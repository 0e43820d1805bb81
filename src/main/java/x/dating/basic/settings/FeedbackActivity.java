/*
 * Collects a written feedback message with an optional photo and posts it to the server. A tap on
 * the photo area either opens UploadPhotoDialog for a feedback-type photo or, when one is already
 * chosen, deletes its file and restores the placeholder. The chosen photo arrives as a
 * PhotoUploadSuccessEvent through XEventBus, which the activity registers with in initUI and
 * unregisters from in onDestroy. On Done, httpSenFeedback uploads the photo file through
 * FileUploadUtils, if there is one, and then calls doFeedback with the returned storage key, or
 * with an empty key when there is no photo.
 */
package x.dating.basic.settings;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import java.io.File;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.model.PhotoBean;
import x.dating.api.response.XResp;
import x.dating.basic.R;
import x.dating.lib.app.XActivity;
import x.dating.lib.constant.XPhotoConst;
import x.dating.lib.dialog.UploadPhotoDialog;
import x.dating.lib.dialog.XProgressDialog;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.listener.UploadPhotoListener;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.rxbus.event.PhotoUploadSuccessEvent;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.FileUploadUtils;
import x.dating.lib.utils.PhotoLoaderUtils;
import x.dating.lib.utils.StringUtils;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;

@XLyt(lyt = "atty_feedback")
public class FeedbackActivity extends XActivity {

    @XView
    private EditText etContent;
    @XView
    private View ivPhotoHolder;
    @XView
    private ImageView ivEditLabel;

    @XView
    private SimpleDraweeView ivAvatar;

    /**
     * Local file path of the chosen photo; empty or null means no photo is attached. doDeletePhoto
     * deletes the file and resets this to empty.
     */
    private String photoImageUrl;

    private XProgressDialog progressDialog;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {


        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_feedback_title);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        progressDialog = new XProgressDialog(mContext);
        XEventBus.getInstance().register(this);
    }

    /**
     * One handler serves the whole photo area, so the same tap adds a photo when none is set and
     * removes it otherwise; removal deletes the file first, then swaps the preview back to the
     * placeholder and clears its image.
     */
    @Override
    @XClick(ids = {"mPhotoLayout", "ivPhotoHolder", "ivAvatar"})
    public void onClick(View v) {
        if (XVUtils.isFastClick()) return;

        if (TextUtils.isEmpty(photoImageUrl)) {
            Bundle bundle = new Bundle();
            bundle.putInt("upload_type", XPhotoConst.PHOTO_TYPE_FEEDBACK);
            UploadPhotoDialog dialog = UploadPhotoDialog.newInstance(bundle);
            dialog.show(getSupportFragmentManager(), "UploadPhotoDialog");
        } else {
            doDeletePhoto();
            ivAvatar.setVisibility(View.GONE);
            ivPhotoHolder.setVisibility(View.VISIBLE);
            ivEditLabel.setVisibility(View.GONE);
            ivAvatar.setImageURI("");
        }
    }

    /**
     * Only feedback-type events that carry a picture path are handled; any other event is ignored.
     */
    @Subscribe
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        if (event != null && !TextUtils.isEmpty(event.pictureUrl)) {
            if (event.uploadType == XPhotoConst.PHOTO_TYPE_FEEDBACK) {
                ivAvatar.setVisibility(View.VISIBLE);
                ivPhotoHolder.setVisibility(View.GONE);
                ivEditLabel.setVisibility(View.VISIBLE);
                // The previous file is deleted before photoImageUrl is overwritten; with the two
                // lines swapped, the newly chosen file would be deleted and the old one left on
                // disk.
                doDeletePhoto();
                photoImageUrl = event.pictureUrl;
                DraweeController dr = PhotoLoaderUtils.getDraweeController(ivAvatar, Uri.parse("file:///" + photoImageUrl));
                if (dr != null)
                    ivAvatar.setController(dr);
            }
        }
    }

    /**
     * Does nothing when no photo is set; otherwise deletes the file if it still exists and clears
     * photoImageUrl even if the delete fails or the file was already gone.
     */
    private void doDeletePhoto() {
        if (TextUtils.isEmpty(photoImageUrl)) return;

        File fileDir = new File(photoImageUrl);
        if (fileDir.exists()) {
            fileDir.delete();
        }
        photoImageUrl = "";
    }

    @XClick(ids = "btnDone")
    public void onDoneClick(View view) {
        if (XVUtils.isFastClick()) return;
        httpSenFeedback();
    }

    /**
     * Rejects empty text with a prompt before the dialog is shown. With a photo, the feedback post
     * waits for the upload and uses its storage key; the dialog stays up through both calls and is
     * closed by the upload failure callback or by doFeedback's callbacks.
     */
    private void httpSenFeedback() {
        final String contentStr = etContent.getText().toString();
        if (TextUtils.isEmpty(contentStr)) {
            displayPrompt(XVUtils.getString(R.string.tips_param_request, R.string.label_details));
            return;
        }

        if (progressDialog != null) {
            progressDialog.show();
        }

        if (!TextUtils.isEmpty(photoImageUrl)) {

            File picFile = new File(photoImageUrl);

            FileUploadUtils.getInstance().uploadPhoto2Server(XPhotoConst.PHOTO_TYPE_FEEDBACK, picFile, new UploadPhotoListener() {
                @Override
                public void onPhotoUploadFailed() {
                    // A failed upload only closes the dialog; no feedback is posted and the photo
                    // stays attached for another try.
                    if (progressDialog != null) progressDialog.dismiss();
                }

                @Override
                public void onPhotoUploadSuccessful(PhotoBean photoBean) {
                    doFeedback(contentStr, photoBean.getStorageKey());
                }
            }, false);
        } else {
            doFeedback(contentStr, "");
        }
    }

    protected void displayPrompt(int resId) {
        String text = XVUtils.getString(resId);
        displayPrompt(text);
    }

    protected void displayPrompt(String text) {
        XToast.textToast(text);
    }

    private void doFeedback(String contentStr, String imageKey) {
        // Sends the text after StringUtils.beautyUserInput together with the image key, which is
        // empty when no photo was attached.
        Call<XResp> call = XClient.postFeedback(StringUtils.beautyUserInput(contentStr), imageKey);
        call.enqueue(new XCallBack<XResp>() {
            @Override
            public void onSuccess(Call<XResp> call, XResp resp) {
                if (progressDialog != null) progressDialog.dismiss();
                XToast.textToast(R.string.tips_feedback_post_successfully);
                finish();
            }

            @Override
            public void onError(XResp resp) {
                if (progressDialog != null) progressDialog.dismiss();
                // Code 20000 closes silently; other errors show the server message and keep the
                // screen open.
                if (20000L != resp.getCode()) {
                    displayPrompt(resp.getMessage());
                }
            }
        });
    }

    @XClick(ids = "ivHomeIndicate")
    public void onHomeClick(View view) {
        if (XVUtils.isFastClick()) return;

        onBackPressed();
    }

    /**
     * Any exception from unregistering is only printed, so it does not escape onDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            XEventBus.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivered on the main thread; hands the notice to AppUtils together with the result of
     * shownInnerAppNotice.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onInnerNoticeEvent(InnerNoticeEvent event) {
        AppUtils.showInnerNotice(event, mActivity, shownInnerAppNotice(event));
    }

}
