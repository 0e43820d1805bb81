/*
 * Shared singleton helper that captures a photo with the camera or picks one from the gallery,
 * then opens a crop dialog. Callers configure it through chained setters (context, callbacks,
 * fragment manager, crop mode, upload type); because the instance is shared, these values persist
 * between uses. takePhoto and choosePhoto request permissions, build an intent and hand it to
 * PickPhotoCallBack, so the caller starts the activity. The caller must forward its result to
 * onActivityResult, which reads the fileUri and photo path stored during capture and starts
 * CropPhotoDialog.
 */
package x.dating.lib.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.isseiaoki.simplecropview.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import x.dating.lib.app.XApp;
import x.dating.lib.dialog.CropPhotoDialog;
import x.dating.lib.utils.FileProviderUriUtil;
import x.dating.lib.utils.XToast;

/**
 * <p>
 * 拍照 选照片 工具类
 * 用于简化调用取照步骤
 * </p>
 */

@SuppressWarnings("WeakerAccess")
public class XPhotoPickM {

    private XPhotoPickM() {
    }

    public static final String TAKE_PHOTO_NAME = "IMG_" + System.currentTimeMillis() + ".jpg";
    /**
     * onActivityResult reacts only to these two request codes, so the caller should start the
     * intents from PickPhotoCallBack with them.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 100;
    public static final int REQUEST_CODE_PICK_FROM_GALLERY = 101;
    public static final String ARG_REQUEST_CODE = "request_code";
    public static final String ARG_UPLOAD_TYPE = "upload_type";

    /**
     * Receives ready-built intents instead of launching them here, so the caller starts them from
     * its own Activity or Fragment and gets the result back.
     */
    public interface PickPhotoCallBack {
        void takePhoto(final Intent intent);

        void startChoosePhoto(final Intent intent);
    }

    private FragmentManager fragmentManager;
    private CropPhotoDialog cropPhotoDialog;
    private Context mContext;
    private int uploadType;
    private CropImageView.CropMode cropMode;
    private CropPhotoDialog.CropCallBack cropCallBack;
    private PickPhotoCallBack callBack;
    // 存储照片的Uri
    private Uri fileUri = null;
    // 拍照输出文件
    private File sOutputMediaFile;
    /**
     * Absolute path of the capture file, set by getOutputMediaFileUri and passed to the crop
     * dialog as "current_photo_path".
     */
    private String mCurrentTakePhotoPath;

    public XPhotoPickM setCallBack(PickPhotoCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public XPhotoPickM setCropCallBack(CropPhotoDialog.CropCallBack cropCallBack) {
        this.cropCallBack = cropCallBack;
        return this;
    }

    public XPhotoPickM setUploadType(int uploadType) {
        this.uploadType = uploadType;
        return this;
    }

    public XPhotoPickM setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    public XPhotoPickM setCropMode(CropImageView.CropMode cropMode) {
        this.cropMode = cropMode;
        return this;
    }

    public XPhotoPickM setContext(Context context) {
        mContext = context;
        return this;
    }

    /**
     * Holder idiom: the JVM creates INSTANCE lazily and thread-safely on the first getInstance
     * call.
     */
    private static class SingleTonHolder {
        private static XPhotoPickM INSTANCE = new XPhotoPickM();
    }

    public static XPhotoPickM getInstance() {
        return SingleTonHolder.INSTANCE;
    }

    /**
     * Requires setContext first, because the permission request and the settings fallback both use
     * mContext.
     */
    public void takePhoto() {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.CAMERA);
        XXPermissions.with(mContext)
                .permission(permissionList)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(final List<String> permissions, final boolean all) {
                        // A partial grant does nothing; the camera intent is built only when every
                        // requested permission is granted.
                        if (all) {
                            onCameraPermissionGranted();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean state) {
                        // When XXPermissions reports the denial as permanent, the system settings
                        // page for the denied permissions is opened instead of just logging.
                        if (state) {
                            XXPermissions.startPermissionActivity(mContext, permissions);
                            return;
                        }
                        Log.i("HePJ Test", "获取录音和日历权限失败");
                    }
                });
    }

    /**
     * Requests both media permissions together; onStoragePermissionGranted runs only if both are
     * granted.
     */
    public void choosePhoto() {
        XXPermissions.with(mContext)
                // 申请单个权限
                .permission(Manifest.permission.READ_MEDIA_IMAGES)
                .permission(Manifest.permission.ACCESS_MEDIA_LOCATION)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(final List<String> permissions, final boolean all) {
                        if (all) {
                            onStoragePermissionGranted();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean state) {
                        if (state) {
                            XXPermissions.startPermissionActivity(mContext, permissions);
                            return;
                        }
                        Log.i("HePJ Test", "获取录音和日历权限失败");
                    }
                });
    }

    public void onCameraPermissionGranted() {
        // 设置照片的存储路径
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Also sets sOutputMediaFile and mCurrentTakePhotoPath; a null result means the storage
        // directory could not be created, so no intent is sent.
        fileUri = getOutputMediaFileUri();
        if (fileUri == null) {
            XToast.textToast("The photo storage file does not exist!");
            return;
        }
        // From API 24 the output is a content URI from a file provider, so the camera app needs a
        // read grant on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intentFromCapture.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // With EXTRA_OUTPUT the camera writes the full image to fileUri, which is why
        // onActivityResult crops fileUri instead of the returned intent's data.
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        if (callBack != null) {
            callBack.takePhoto(intentFromCapture);
        }
    }

    private void onStoragePermissionGranted() {
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intentFromGallery.setType("image/*");
        if (callBack != null) {
            callBack.startChoosePhoto(intentFromGallery);
        }
    }


    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Without a fragment manager the crop dialog cannot be shown, so failure is reported
        // before the request code or result is even checked.
        if (fragmentManager == null) {
            if (cropCallBack != null) {
                cropCallBack.onPickPhotoFailed();
            }
            return;
        }
        if (requestCode == REQUEST_CODE_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            // Rebuilds the URI from the same directory and fixed file name, so it resolves to the
            // file the camera was told to write.
            if (fileUri == null) {
                fileUri = getOutputMediaFileUri();
            }
            startCrop(fileUri, requestCode);
        } else if (requestCode == REQUEST_CODE_PICK_FROM_GALLERY && resultCode == Activity.RESULT_OK) {
            // Gallery picks return the chosen image as the intent's data URI; cancelled results
            // and other codes are ignored without any callback.
            startCrop(intent.getData(), requestCode);
        }
    }

    /**
     * 2. 创建一个保持媒体文件的Uri
     * Create a file Uri for saving an image or video
     */
    private Uri getOutputMediaFileUri() {
        // Stored in a field as well as returned, so the file and its path stay available after the
        // capture returns.
        sOutputMediaFile = getOutputMediaFile();
        if (sOutputMediaFile == null) {
            return null;
        }
        mCurrentTakePhotoPath = sOutputMediaFile.getAbsolutePath();
        return FileProviderUriUtil.getUriForFile(XApp.getInstance(), sOutputMediaFile);
    }

    /**
     * 1. 创建一个保存照片的文件路径
     */
    private File getOutputMediaFile() {
        // 自定义路径，无需任何权限
        File mediaStorageDir = new File(XApp.getInstance().getExternalFilesDir(""), "CameraApp");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // A directory that cannot be created yields null, which onCameraPermissionGranted
            // reports with a toast.
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Create a media file name
        String timeStamp = TAKE_PHOTO_NAME;

        return new File(mediaStorageDir.getPath() + File.separator + timeStamp);
    }

    private void startCrop(Uri fileUri, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putString("arg_file_uri", fileUri.toString());
        // For gallery picks this holds whatever the last capture set, or null if none ran; the
        // request code is passed alongside it.
        bundle.putString("current_photo_path", mCurrentTakePhotoPath);
        bundle.putSerializable("arg_crop_mode", cropMode);
        bundle.putInt(ARG_REQUEST_CODE, requestCode);
        bundle.putInt(ARG_UPLOAD_TYPE, uploadType);
        cropPhotoDialog = CropPhotoDialog.newInstance(bundle);
        cropPhotoDialog.show(fragmentManager, "CropPhotoDialog");
        // The crop callback is attached after show, on the same dialog instance.
        cropPhotoDialog.setCallBack(cropCallBack);
    }

}
