/*
 * A chat input bar that composes and sends one message at a time as text, an image or a voice
 * recording, with msgType naming the kind the next send will produce. A photo is picked through an
 * upload dialog whose result comes back on the event bus in onPhotoUploaded, and a recording comes
 * back through the RecordLayout callbacks onCompleted and onCancel. On send, text goes straight to
 * IMService, while an image or recording is first uploaded on an io thread and its returned URL is
 * sent on the main thread. The profile, fragment manager, listener and callback come from the
 * setters, and onDestroy unregisters the view from the bus.
 */
package x.dating.im.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.annotation.Subscribe;

import java.io.File;
import java.util.UUID;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import x.dating.api.model.MessageBean;
import x.dating.api.model.PhotoBean;
import x.dating.api.model.ProfileBean;
import x.dating.im.IMService;
import x.dating.im.R;
import x.dating.im.audiorecorder.PlaybackManager;
import x.dating.im.audiorecorder.RecordLayout;
import x.dating.im.dialog.PhotoPreviewDialog;
import x.dating.im.xmpp.MessageType;
import x.dating.lib.app.XApp;
import x.dating.lib.constant.XPhotoConst;
import x.dating.lib.dialog.UploadPhotoDialog;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.PhotoUploadSuccessEvent;
import x.dating.lib.utils.FileUploadUtils;
import x.dating.lib.utils.StringUtils;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;

public class MsgInputView extends FrameLayout implements RecordLayout.OnAudioRecordListener {
    @XView
    private EditText etContent;
    @XView
    private View btnSend;
    @XView
    private View vMask;

    private FragmentManager fm;
    private ProfileBean mProfileBean;
    private OnBtnClickListener onClickListener;
    private IMService.SendMessageCallBack messageCallBack;

    /**
     * Starts as text, switches to image or audio once an attachment is ready, and falls back to
     * text after that attachment is sent or discarded.
     */
    private String msgType = MessageType.TXT.getCode();
    /**
     * A local file path, not a remote address; an empty string means no photo is pending, and
     * doDeletePhoto deletes the file it names.
     */
    private String photoImageUrl;
    /**
     * Set when a send starts and cleared when it ends, so extra taps on send are ignored while a
     * message or upload is in flight; vMask is shown for the same span.
     */
    private boolean isSendingMsg = false;

    /**
     * Filled in by RInject before the constructor inflates it.
     */
    @XResource
    private int lytMsgInput;

    @XView
    private SimpleDraweeView ivPhoto;
    @XView
    private ViewGroup mPhotoLayout;
    @XView
    private View ivLoading;
    @XView
    protected RecordLayout mAudioRecordLayout;

    /**
     * Local path of the last finished recording, or empty when no audio is pending.
     */
    protected String audioUrl;

    public MsgInputView(Context context) {
        this(context, null);
    }

    public MsgInputView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MsgInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // lytMsgInput must be injected before it can be inflated, and mAudioRecordLayout and
        // etContent are used right after XInject, so these three steps keep this order.
        RInject.getInstance().inject(this);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(lytMsgInput, this);
        XInject.getInstance().inject(this, this);

        mAudioRecordLayout.setRecordListener(this);
        etContent.requestFocus();

        // The guard keeps the view from registering twice; events reach onPhotoUploaded until
        // onDestroy unregisters it.
        if (!XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().register(this);
        }
    }

    public void setProfileBean(ProfileBean mProfileBean) {
        this.mProfileBean = mProfileBean;
    }

    public void setFragmentManager(FragmentManager fm) {
        this.fm = fm;
    }

    public void setClickListener(OnBtnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setMessageCallBack(IMService.SendMessageCallBack messageCallBack) {
        this.messageCallBack = messageCallBack;
    }

    /**
     * Only the views change: a pending photo path and msgType stay as they are until another
     * action clears them.
     */
    public void showAudioRecorder() {
        mPhotoLayout.setVisibility(View.GONE);
        mAudioRecordLayout.setVisibility(View.VISIBLE);
    }

    @XClick(ids = {"btnImage", "ivEditLabel", "ivPhoto", "btnVoice", "etContent", "vMask", "btnSend"})
    public void onClick(View view) {
        // Taps that come too quickly after the previous one are dropped before any branch runs.
        if (XVUtils.isFastClick()) {
            return;
        }

        int id = view.getId();
        if (id == R.id.btnImage) {
            Bundle bundle = new Bundle();
            bundle.putInt("upload_type", XPhotoConst.PHOTO_TYPE_MSG);
            // The dialog is tagged with PHOTO_TYPE_MSG, and onPhotoUploaded accepts only events
            // carrying that same type.
            UploadPhotoDialog.newInstance(bundle).show(fm, "UploadPhotoDialog");
        } else if (id == R.id.ivEditLabel) {
            // Discards the pending photo: the local file is deleted, msgType returns to text and
            // the preview is hidden.
            doDeletePhoto();
            mPhotoLayout.setVisibility(View.GONE);
            ivPhoto.setImageURI("");

        } else if (id == R.id.ivPhoto && !TextUtils.isEmpty(photoImageUrl)) {
            new PhotoPreviewDialog(getContext(), photoImageUrl).builder().show();

        } else if (id == R.id.btnVoice && onClickListener != null) {
            doDeletePhoto();
            mPhotoLayout.setVisibility(View.GONE);
            ivPhoto.setImageURI("");

            onClickListener.onAudioRecordClick();
        } else if (id == R.id.etContent && !isSendingMsg) {
            doDeletePhoto();
            mPhotoLayout.setVisibility(View.GONE);
            ivPhoto.setImageURI("");

            audioUrl = "";
            mAudioRecordLayout.onRecordCancel();
            mAudioRecordLayout.setVisibility(GONE);
            msgType = MessageType.TXT.getCode();

        } else if (id == R.id.btnSend) {

            // The connection is checked before the busy flag, so a tap while offline only shows a
            // toast.
            if (!IMService.getInstance().isConnectedServer()) {
                isSendingMsg = false;
                XToast.textToast(R.string.tips_im_connected_error);
                return;
            }

            if (isSendingMsg) {
                return;
            }

            // With no listener, or when onSendClick returns false, nothing is sent and the busy
            // state is left untouched.
            if (onClickListener != null && onClickListener.onSendClick()) {
                isSendingMsg = true;
                vMask.setVisibility(VISIBLE);

                if (msgType.equals(MessageType.TXT.getCode())) {
                    // The text is read before the field is cleared; blank text is dropped inside
                    // sendMessage, which still ends the busy state.
                    sendMessage(etContent.getText().toString(), msgType, 0);
                    etContent.setText("");

                } else if (msgType.equals(MessageType.IMAGE.getCode())) {
                    // For image and audio the message is sent only after the upload returns a URL.
                    ivLoading.setVisibility(VISIBLE);
                    uploadFile2Server();

                } else if (msgType.equals(MessageType.AUDIO.getCode())) {
                    mAudioRecordLayout.startUploadFile();
                    uploadFile2Server();
                }
            }
        }
    }

    /**
     * A no-op when no photo is pending; it leaves the preview views alone, so each caller hides
     * them itself.
     */
    private void doDeletePhoto() {
        if (TextUtils.isEmpty(photoImageUrl)) return;

        File photoFile = new File(photoImageUrl);
        if (photoFile.exists()) {
            photoFile.delete();
        }
        photoImageUrl = "";
        msgType = MessageType.TXT.getCode();
    }

    /**
     * The listener gets the built message before IMService sends it with messageCallBack; after an
     * image or audio send the pending attachment and its views are reset. The busy flag and mask
     * are cleared even when no message was built.
     */
    private void sendMessage(String body, String type, int during) {
        MessageBean msg = getMessageBean(body, type, during);
        if (msg != null) {
            if (onClickListener != null) {
                onClickListener.onMsgSent(msg);
            }
            IMService.getInstance().sendMessage(msg, messageCallBack);

            if (type.equals(MessageType.IMAGE.getCode())) {
                msgType = MessageType.TXT.getCode();
                photoImageUrl = "";
                ivPhoto.setImageURI("");
                ivLoading.setVisibility(GONE);
                mPhotoLayout.setVisibility(GONE);

            } else if (type.equals(MessageType.AUDIO.getCode())) {
                msgType = MessageType.TXT.getCode();
                audioUrl = "";
                mAudioRecordLayout.endUploadFile();
                mAudioRecordLayout.setVisibility(GONE);
            }
        }

        isSendingMsg = false;
        vMask.setVisibility(GONE);
    }

    private MessageBean getMessageBean(String content, String type, int during) {
        // Spaces and newlines are stripped together, so any input made only of them is rejected.
        if (TextUtils.isEmpty(content) || content.replace(" ", "").replace("\n", "").isEmpty()) {
            return null;
        }

        MessageBean entity = new MessageBean();
        entity.setId(UUID.randomUUID().toString());
        // The receiver comes from mProfileBean, so setProfileBean must have been called before any
        // send.
        entity.setFromId(XApp.getInstance().getCachedUser().getId());
        entity.setToId(mProfileBean.getId());
        entity.setType(type);
        entity.setCsType(type);
        entity.setDuring(during);
        entity.setBody(StringUtils.beautyUserInput(content));
        entity.setSendState(-2);

        long now = System.currentTimeMillis();
        entity.setCreateAt(now);
        entity.setUpdateAt(now);

        return entity;
    }

    /**
     * Picks the file path and MIME pattern from msgType and returns early when that path is empty.
     */
    private void uploadFile2Server() {
        if (msgType.equals(MessageType.IMAGE.getCode()) && TextUtils.isEmpty(photoImageUrl)) {
            return;
        }

        if (msgType.equals(MessageType.AUDIO.getCode()) && TextUtils.isEmpty(audioUrl)) {
            return;
        }

        final String filePath;
        // Anything other than image is treated as audio; the send button only calls this for those
        // two kinds.
        if (msgType.equals(MessageType.IMAGE.getCode())) {
            filePath = photoImageUrl;
        } else {
            filePath = audioUrl;
        }

        final String fileType;
        if (msgType.equals(MessageType.IMAGE.getCode())) {
            fileType = "image/*";
        } else {
            fileType = "audio/*";
        }

        // When the upload returns null, a toast is shown and the stream completes without
        // emitting, so no message is sent but onCompleted still clears the busy state.
        Observable.<PhotoBean>create(subscriber -> {
            PhotoBean b = FileUploadUtils.getInstance().upload2s3(filePath, fileType);
            if (b == null) {
                XToast.textToast(R.string.tips_photo_upload_failed);
            } else {
                subscriber.onNext(b);
            }

            subscriber.onCompleted();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Subscriber<PhotoBean>() {
                    @Override
                    public void onNext(PhotoBean b) {
                        // msgType is read when the upload finishes; for audio the value from
                        // PlaybackManager.getDuration is divided by 1000 with integer division, so
                        // 4500 becomes 4.
                        sendMessage(b.getImageUrl(),
                                msgType,
                                msgType.equals(MessageType.IMAGE.getCode()) ? 0 : PlaybackManager.getDuration(audioUrl) / 1000);
                    }

                    @Override
                    public void onCompleted() {
                        // Runs after onNext on success; sendMessage has then usually reset msgType
                        // to text, so the audio branch of resetSendingState mainly matters when
                        // nothing was sent.
                        resetSendingState();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        XToast.textToast(R.string.tips_photo_upload_failed);
                        resetSendingState();
                    }
                });
    }

    /**
     * Ends an upload-based send whether or not it succeeded, also stopping the recorder's upload
     * state while audio is still pending.
     */
    private void resetSendingState() {
        if (msgType.equals(MessageType.AUDIO.getCode())) {
            mAudioRecordLayout.endUploadFile();
        }
        isSendingMsg = false;
        vMask.setVisibility(GONE);
        ivLoading.setVisibility(GONE);
    }

    @Subscribe
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        // Ignores null events, empty URLs and uploads of other types; an accepted photo cancels
        // any pending recording, since only one attachment is kept.
        if (event != null && !TextUtils.isEmpty(event.pictureUrl) && event.uploadType == XPhotoConst.PHOTO_TYPE_MSG){
            audioUrl = "";
            mAudioRecordLayout.onRecordCancel();
            mAudioRecordLayout.setVisibility(GONE);

            mPhotoLayout.setVisibility(VISIBLE);
            photoImageUrl = event.pictureUrl;

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the image bounds are read, so the file is not fully decoded just to size the
            // preview.
            options.inJustDecodeBounds=true;
            BitmapFactory.decodeFile(photoImageUrl, options);

            int w = XVUtils.dip2px(200);
            // Width is fixed at 200dp and height keeps the photo's aspect ratio: with w = 400 px
            // and a 1200 x 900 photo, h = 400 * 900 / 1200 = 300.
            int h = (int) (1.0 * w * options.outHeight / options.outWidth);

            // The cast requires ivPhoto's parent to be a ConstraintLayout; the existing params
            // object is changed in place.
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) ivPhoto.getLayoutParams();
            lp.width = w;
            lp.height = h;

            // photoImageUrl holds a filesystem path, so it is turned into a file URI for the image
            // view.
            ivPhoto.setImageURI(Uri.parse("file:///" + photoImageUrl));
            msgType = MessageType.IMAGE.getCode();
        }
    }

    public void onDestroy() {
        try {
            // Any exception thrown while unregistering is printed and swallowed.
            XEventBus.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompleted(String audioUrl) {
        // Only marks the recording as pending; nothing is sent until the send button is tapped.
        msgType = MessageType.AUDIO.getCode();
        this.audioUrl = audioUrl;
    }

    @Override
    public void onCancel() {
        audioUrl = "";
        msgType = MessageType.TXT.getCode();
        mAudioRecordLayout.setVisibility(GONE);
    }

    /**
     * onSendClick returning true lets a send go ahead, the result of onAudioRecordClick is not
     * used here, and onMsgSent receives each built message before IMService sends it.
     */
    public interface OnBtnClickListener {
        boolean onAudioRecordClick();
        boolean onSendClick();
        void onMsgSent(MessageBean msg);
    }
}
