/*
 * Extends the chat input view with take-photo and choose-photo buttons that forward taps to an
 * optional listener. It also re-declares the photo-upload bus handler on this subclass while
 * keeping the parent's behaviour.
 */
package app.wellelio.dating.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.wellelio.dating.R;

import com.hwangjr.rxbus.annotation.Subscribe;

import x.dating.im.view.MsgInputView;
import x.dating.lib.inject.XClick;
import x.dating.lib.rxbus.event.PhotoUploadSuccessEvent;
import x.dating.lib.utils.XVUtils;

public class MsgInputViewApp extends MsgInputView {

    public void setListener(OnOperateListener listener) {
        mListener = listener;
    }

    private OnOperateListener mListener;

    public MsgInputViewApp(Context context) {
        // Both shorter constructors pass -1 as defStyleAttr into the three-argument form.
        this(context, null, -1);
    }

    public MsgInputViewApp(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MsgInputViewApp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @XClick(ids = {"btnTakePhoto", "btnChoosePhoto"})
    public void onChoosePhotoClick(View view) {
        // A fast repeat tap or a missing listener ends the handler silently. After that, the view
        // id decides which callback runs.
        if (XVUtils.isFastClick()) return;
        if (mListener == null) return;

        int id = view.getId();

        if (id == R.id.btnTakePhoto) {
            mListener.onTakePhoto();
        } else if (id == R.id.btnChoosePhoto) {
            mListener.onChoosePhoto();
        }
    }

    @Override
    @Subscribe
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        super.onPhotoUploaded(event);
    }

    public interface OnOperateListener {
        void onTakePhoto();
        void onChoosePhoto();
    }
}
