/*
 * Shows a bottom sheet for picking a photo from the gallery or taking one with the camera, and
 * hands the work to the XPhotoPickM instance. onViewCreated configures that manager with the
 * upload type, the crop mode and two callbacks. One callback launches the picker or camera intent
 * from this fragment, and the other closes the dialog when cropping succeeds or fails. pickType
 * remembers the last button so a permission grant can repeat the action, and activity results come
 * back here to be forwarded to the manager.
 */
package x.dating.lib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.isseiaoki.simplecropview.CropImageView;

import x.dating.lib.R;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.manager.XPhotoPickM;
import x.dating.lib.utils.XVUtils;

public class UploadPhotoDialog extends DialogFragment {

    public static final String TAG = "UploadPhotoDialog";

    @XResource private int dialogUploadPhoto;

    // pick type
    private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_GALLERY = 2;

    // upload type and last chosen pick type
    private int uploadType;
    private int pickType = -1;

    /**
     * Crop mode from the "arg_crop_mode" argument; it stays null when the argument is absent.
     */
    private CropImageView.CropMode cropMode;

    /**
     * Obtained through getInstance and configured in onViewCreated, before any button can use it.
     */
    private XPhotoPickM photoChooseManager = XPhotoPickM.getInstance();

    public static UploadPhotoDialog newInstance(Bundle args) {
        UploadPhotoDialog fragment = new UploadPhotoDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        RInject.getInstance().inject(this);
        View view = inflater.inflate(dialogUploadPhoto, container);
        XInject.getInstance().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle extra = getArguments();
        if(extra!=null){
            // getInt without a default gives 0 when "upload_type" is missing.
            uploadType = extra.getInt("upload_type");
            cropMode = (CropImageView.CropMode) extra.getSerializable("arg_crop_mode");
        }

        // Passes the arguments, this fragment's FragmentManager and both callbacks to the manager;
        // the buttons that call it only exist once the view has been created.
        photoChooseManager.setContext(getContext())
                .setUploadType(uploadType)
                .setCropMode(cropMode)
                .setFragmentManager(getFragmentManager())
                .setCropCallBack(new CropPhotoDialog.CropCallBack() {
                    @Override
                    public void onPickPhotoFailed() {
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onPickPhotoSuccessful() {
                        // Dismisses only while the fragment is still tied to an activity and not
                        // detached.
                        if (getActivity() != null && !isDetached()) dismissAllowingStateLoss();
                    }
                })
                .setCallBack(new XPhotoPickM.PickPhotoCallBack() {
                    @Override
                    public void startChoosePhoto(Intent photoPickerIntent) {
                        // Launched from the fragment rather than the activity so the result comes
                        // back to onActivityResult below; 101 here and 100 for the camera are the
                        // request codes it receives.
                        startActivityForResult(photoPickerIntent, 101);
                    }

                    @Override
                    public void takePhoto(Intent intent) {
                        startActivityForResult(intent, 100);
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = XVUtils.getScreenWidth();
            int height = XVUtils.getScreenHeight();
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @XClick(ids = {"mRootViewLayout", "btnChoosePhoto", "btnTakePhoto", "btnCancel"})
    public void onClick(View view) {
        if (XVUtils.isFastClick()) return;
        int vId = view.getId();
        if(vId == R.id.mRootViewLayout){
            dismissAllowingStateLoss();
        }else if(vId == R.id.btnChoosePhoto){
            // pickType is set before the manager call so onRequestPermissionsResult can repeat
            // this same choice.
            pickType = PICK_FROM_GALLERY;
            photoChooseManager.choosePhoto();
        }else if(vId == R.id.btnTakePhoto){
            pickType = PICK_FROM_CAMERA;
            photoChooseManager.takePhoto();
        }else if(vId == R.id.btnCancel){
            dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // retry the last chosen action once permissions are granted
        if (grantResults.length == 0) return;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        if (pickType == PICK_FROM_GALLERY) {
            photoChooseManager.choosePhoto();
        } else if (pickType == PICK_FROM_CAMERA) {
            photoChooseManager.takePhoto();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of the picker or camera closes the dialog; any other result goes to the
        // manager with its request code unchanged.
        if (resultCode == Activity.RESULT_CANCELED) {
            dismiss();
        } else {
            photoChooseManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
