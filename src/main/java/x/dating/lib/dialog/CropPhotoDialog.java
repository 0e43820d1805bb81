/*
 * Shows a full-screen dialog that loads a picked or captured photo into a CropImageView, lets the
 * user crop it, uploads the crop and reports the outcome. onViewCreated reads the arguments set
 * through newInstance, applies the crop mode and calls startCrop. startCrop picks a decoding route
 * from the URI prefix and passes the bitmap to startHandleBitmap. Pressing done runs cropAsync and
 * then FileUploadUtils.uploadPhoto with uploadType; the upload callbacks dismiss the dialog and
 * call CropCallBack. A failed load shows a toast and dismisses, and a failed crop or upload also
 * posts an ImageUploadFailedEvent.
 */
package x.dating.lib.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import x.dating.api.model.PhotoBean;
import x.dating.lib.R;
import x.dating.lib.app.XApp;
import x.dating.lib.face.SafeFaceDetector;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.listener.UploadPhotoListener;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.ImageUploadFailedEvent;
import x.dating.lib.utils.BitmapUtil;
import x.dating.lib.utils.FileProviderUriUtil;
import x.dating.lib.utils.FileUploadUtils;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;
import x.dating.thd.statusbar.StatusBarCompat;

public class CropPhotoDialog extends DialogFragment {
    /**
     * Bundle keys read in onViewCreated. The URI string under ARG_FILE_URI must be present, since
     * it is parsed and later read with no null checks. The crop mode is optional, and the current
     * photo path is used only on the FileProvider route.
     */
    public static final String ARG_FILE_URI = "arg_file_uri";
    public static final String ARG_CROP_MODE = "arg_crop_mode";
    public static final String ARG_CURRENT_PHOTO_PATH = "current_photo_path";


    /**
     * Layout id with no assignment in this class; RInject in onCreateView has to fill it before
     * the inflate call reads it.
     */
    @XResource
    private int dialogCropPhoto;

    /**
     * Bound to the inflated view, and set to null after a successful upload.
     */
    @XView
    private CropImageView mCropImageView;

    /**
     * Optional; told whether the upload succeeded or failed, after the dialog has been asked to
     * dismiss.
     */
    private CropCallBack mCallBack;

    private Uri photoUri = null;
    /**
     * Path of the image file that getTakePhotoBitmap decodes in place of photoUri, so for
     * FileProvider URIs it must point at the same image.
     */
    private String mCurrentPhotoPath;
    private CropImageView.CropMode cropMode;
    /**
     * Read from the literal key "upload_type", giving 0 when absent; passed to the upload and
     * copied into the failure event.
     */
    private int uploadType;

    public void setCallBack(CropCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Created in onViewCreated and shown only while an upload runs.
     */
    private XProgressDialog loadingDialog;

    public static CropPhotoDialog newInstance(Bundle args) {
        CropPhotoDialog fragment = new CropPhotoDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Theme_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No title, transparent background, a tap outside cancels, and the layout extends under
        // the status bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // RInject runs before inflate so dialogCropPhoto holds the layout id; XInject runs after
        // it so the @XView fields bind to the inflated view.
        RInject.getInstance().inject(this);
        View view = inflater.inflate(dialogCropPhoto, container);
        XInject.getInstance().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //start handling
        loadingDialog = new XProgressDialog(getContext());
        Bundle argsFileUri = getArguments();
        if (argsFileUri != null) {
            // Everything here runs only when arguments exist; without them nothing is loaded and
            // the crop view stays empty.
            photoUri = Uri.parse(argsFileUri.getString(ARG_FILE_URI));
            mCurrentPhotoPath = argsFileUri.getString(ARG_CURRENT_PHOTO_PATH);
            uploadType = argsFileUri.getInt("upload_type");
            cropMode = (CropImageView.CropMode) argsFileUri.getSerializable(ARG_CROP_MODE);
            if (cropMode != null) {
                mCropImageView.setCropMode(cropMode);
            }
            // Decoding runs synchronously on the main thread, before the dialog is first shown.
            startCrop();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // onStart runs each time the dialog becomes visible, so the flags, the black status
            // bar and the full-screen size pinned to the top are applied again on every return.
            dialog.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            StatusBarCompat.setStatusBarColor(dialog.getWindow(), XVUtils.getColor(R.color.color_black), false);
            int width = XVUtils.getScreenWidth();
            int height = XVUtils.getScreenHeight();
            dialog.getWindow().setGravity(Gravity.TOP);
            getDialog().getWindow().setLayout(width, height);
        }
    }


    /**
     * Gets a bitmap from photoUri by one of three routes, each ending in startHandleBitmap. A
     * false result from it (null or recycled bitmap) leads to the not-exist toast and dismiss.
     */
    public void startCrop() {
        // These two fixed content-provider prefixes are decoded straight from the stream, with no
        // resizing or EXIF rotation, and never go through BitmapUtil.getPath.
        if (photoUri.toString().startsWith("content://com.google.android.apps.photos.content")
                || photoUri.toString().startsWith("content://com.dropbox.android.FileCache")) {
            InputStream inputStream = null;
            try {
                inputStream = XApp.getInstance().getContentResolver().openInputStream(photoUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // If the stream could not be opened, the method returns without loading anything or
            // dismissing.
            if (inputStream != null) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Boolean result = startHandleBitmap(bitmap);
                if (!result) showPhotoNotExistDialog(); //fail to crop
            }
            return;
        } else if (photoUri.toString().startsWith(FileProviderUriUtil.getFileProviderName())) {
            InputStream inputStream = null;
            try {
                inputStream = XApp.getInstance().getContentResolver().openInputStream(photoUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (inputStream != null) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bitmap = getTakePhotoBitmap(bitmap);
                Boolean result = startHandleBitmap(bitmap);
                if (!result) showPhotoNotExistDialog(); //fail to crop
            }
            return;
        }

        // Any other URI must resolve to an existing local file; an empty path and a missing file
        // both end in the not-exist toast and dismiss.
        String path = BitmapUtil.getPath(XApp.getInstance(), photoUri);

        if (TextUtils.isEmpty(path)) {
            showPhotoNotExistDialog();
            return;
        }

        File file = new File(path);
        if (!file.exists()) {
            showPhotoNotExistDialog();
            return;
        }

        try {
            // An IOException from scaleImage is only logged, which leaves the view empty and the
            // dialog open.
            Bitmap bitmap = BitmapUtil.scaleImage(XApp.getInstance(), photoUri, null);
            Boolean result = startHandleBitmap(bitmap);
            if (!result) showPhotoNotExistDialog(); //fail to crop
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the photo at mCurrentPhotoPath, fitted to the screen along one side and rotated by
     * EXIF. The passed bitmap is returned unchanged only when reading EXIF throws.
     */
    private Bitmap getTakePhotoBitmap(Bitmap bitmap) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        //设置inJustDecodeBounds为true后，decodeFile并不分配空间，即，BitmapFactory解码出来的bitmap为null，但可计算出原始图片的长度和宽度
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this fills only outWidth and outHeight and allocates no
        // pixels.
        BitmapFactory.decodeFile(mCurrentPhotoPath, options);

        // 原始图大小
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        int targetWidth;
        int targetHeight;
        // Landscape images fit the screen width and all others the screen height, keeping the
        // aspect ratio. Example: a 4000x3000 image on a 1080 px wide screen gives a 1080x810
        // target.
        if (outWidth > outHeight) {

            targetWidth = XVUtils.getScreenWidth();
            targetHeight = outHeight * targetWidth / outWidth;


        } else {
            targetHeight = XVUtils.getScreenHeight();
            targetWidth = outWidth * targetHeight / outHeight;
        }
        options.inSampleSize = 1;

        // inSampleSize doubles while half the source, divided by it, still exceeds the target on
        // both sides. Example: halves 2000x1500 against 1080x810 stop at 2, so the decode is
        // 2000x1500.
        if (outHeight > targetHeight || outWidth > targetWidth) {
            final int halfHeight = outHeight / 2;
            final int halfWidth = outWidth / 2;
            // 计算缩放比例
            while ((halfHeight / options.inSampleSize) > targetHeight && (halfWidth / options.inSampleSize) > targetWidth) {
                options.inSampleSize *= 2;
            }

        }
        try {
            options.inJustDecodeBounds = false;

            // These factors bring the subsampled size exactly to the target; in the example
            // 1080/2000 and 810/1500 both give 0.54.
            float widthScale = (float) targetWidth / (outWidth / options.inSampleSize);

            float heightScale = (float) targetHeight / (outHeight / options.inSampleSize);

            Matrix m = new Matrix();
            m.postScale(widthScale, heightScale);

            Bitmap decoded = BitmapFactory.decodeFile(mCurrentPhotoPath, options);
            ExifInterface exif = new ExifInterface(mCurrentPhotoPath);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Scaling is posted before rotation, so the target is in unrotated coordinates.
            // Orientations other than 90, 180 and 270, mirrored ones included, get no rotation.
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    m.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    m.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    m.postRotate(270);
                    break;
            }

            // The filtered, scaled and rotated copy replaces the passed bitmap as the return
            // value.
            bitmap = Bitmap.createBitmap(decoded, 0, 0,
                    decoded.getWidth(), decoded.getHeight(), m, true);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * The toast is always shown; dismissAllowingStateLoss lets the dismiss go through even after
     * state has been saved.
     */
    private void showPhotoNotExistDialog() {
        XToast.textToast(R.string.tips_photo_not_exist);
        if (getActivity() == null && isDetached()) {
            return;
        }
        dismissAllowingStateLoss();
    }

    /**
     * Returns false for a null or recycled bitmap so callers take the not-exist path; otherwise
     * the crop view takes the bitmap.
     */
    private Boolean startHandleBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        mCropImageView.setImageBitmap(bitmap);
        return true;
    }

    private boolean detectorFace(Bitmap bitmap) {
        FaceDetector mFaceDetector = new FaceDetector.Builder(XApp.getInstance())
                .setTrackingEnabled(false)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .build();
        Detector<Face> safeDetector = new SafeFaceDetector(mFaceDetector);
        SparseArray<Face> faces = safeDetector.detect(new Frame.Builder().setBitmap(bitmap).build());
        if (!safeDetector.isOperational()) {
            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            boolean hasLowStorage = getContext().registerReceiver(null, lowStorageFilter) != null;
            if (hasLowStorage) {
                XToast.textToast(R.string.tips_low_storage);
            }
        }
        safeDetector.release();
        if (faces.size() > 0) return true;
        else return false;
    }

    @XClick(ids = {"btnDone", "btnRetry"})
    public void onCropClick(View view) {
        // Taps that isFastClick rejects are ignored, so one tap burst cannot start a second crop
        // and upload.
        if (XVUtils.isFastClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.btnDone) {
            doCropDone();
        } else if (id == R.id.btnRetry) {
            if (getActivity() == null && isDetached()) {
                return;
            }
            dismissAllowingStateLoss();
        }
    }

    private void doCropDone() {
        // The crop arrives on a callback. The upload then runs with the cropped bitmap and
        // uploadType.
        mCropImageView.cropAsync(new CropCallback() {
            @Override public void onSuccess(Bitmap cropped) {
                // The loading dialog is shown only while an activity is attached.
                if (loadingDialog != null && getActivity() != null) {
                    loadingDialog.show();
                }
                FileUploadUtils.getInstance().uploadPhoto(uploadType, cropped, new UploadPhotoListener() {
                    @Override
                    public void onPhotoUploadSuccessful(final PhotoBean photoItem) {

                        if (loadingDialog != null && getActivity() != null && !isDetached()) {
                            loadingDialog.dismiss();
                        }
                        // On success, removeAllViews takes every child off the crop view's parent,
                        // the crop view included, and the field is cleared. The dialog then
                        // dismisses and onPickPhotoSuccessful runs.
                        if (mCropImageView != null && mCropImageView.getParent() != null) {
                            ((ViewGroup) mCropImageView.getParent()).removeAllViews();
                        }
                        mCropImageView = null;

                        if (getActivity() != null && !isDetached()) {
                            dismissAllowingStateLoss();
                        }
                        if (mCallBack != null) {
                            mCallBack.onPickPhotoSuccessful();
                        }
                    }

                    @Override
                    public void onPhotoUploadFailed() {
                        if (loadingDialog != null && getActivity() != null) {
                            loadingDialog.dismiss();
                        }
                        // Hides the crop view before the shared failure handling runs.
                        mCropImageView.setVisibility(View.GONE);
                        //上传失败
                        showAlertDialog();
                    }
                });
            }

            // A crop error toasts the upload-failed message and then goes through the same failure
            // handling as a failed upload.
            @Override public void onError(Throwable e) {
                XToast.textToast(R.string.tips_photo_upload_failed);
                showAlertDialog();
            }
        });
    }

    /**
     * Acts only while an activity is attached: it posts the failure event, dismisses, then calls
     * onPickPhotoFailed. When detached, none of these happen.
     */
    private void showAlertDialog() {

        if (getActivity() != null && !isDetached()) {
            ImageUploadFailedEvent failedEvent = new ImageUploadFailedEvent();
            // PHTOT_FROM is static, so the source type is set on the class, shared by every event,
            // just before posting.
            ImageUploadFailedEvent.PHTOT_FROM = uploadType;
            XEventBus.getInstance().post(failedEvent);
            if (getActivity() != null || !isDetached()) {
                dismissAllowingStateLoss();
            }
            if (mCallBack != null) {
                mCallBack.onPickPhotoFailed();
            }
        }
    }

    /**
     * Outcome of the whole load, crop and upload flow, called from the upload callbacks.
     */
    public interface CropCallBack {

        void onPickPhotoSuccessful();

        void onPickPhotoFailed();
    }
}
