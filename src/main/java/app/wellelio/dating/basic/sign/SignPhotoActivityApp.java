/*
 * The sign-up photo step on top of the shared SignPhotoActivity: it sets the title and opens an
 * upload dialog for an avatar with a square crop. When an upload succeeds, the event bus delivers
 * the event on the main thread to the parent's handler.
 */
package app.wellelio.dating.basic.sign;

import android.os.Bundle;

import app.wellelio.dating.R;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.isseiaoki.simplecropview.CropImageView;

import x.dating.basic.sign.SignPhotoActivity;
import x.dating.lib.constant.XPhotoConst;
import x.dating.lib.dialog.UploadPhotoDialog;
import x.dating.lib.inject.XLyt;
import x.dating.lib.rxbus.event.PhotoUploadSuccessEvent;

@XLyt(lyt = "atty_upload_photo")
public class SignPhotoActivityApp extends SignPhotoActivity {

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_upload_photo);
    }

    @Override
    protected void pickPhoto() {
        Bundle args = new Bundle();
        // The dialog gets an avatar upload type and a square crop mode through the arguments
        // bundle.
        args.putInt("upload_type", XPhotoConst.PHOTO_TYPE_AVATAR);
        args.putSerializable("arg_crop_mode", CropImageView.CropMode.SQUARE);
        UploadPhotoDialog.newInstance(args).show(getSupportFragmentManager(), "UploadPhotoDialog");
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        super.onPhotoUploaded(event);
    }
}
