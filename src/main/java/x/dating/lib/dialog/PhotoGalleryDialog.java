/*
 * Shows a user's photos in a full-screen pager dialog, with a "n / total" indicator and a top bar
 * that a tap hides or shows again. newInstance stores the photo list, start index and profile id
 * as arguments; onAttach and onViewCreated read them back, build the adapter, wire the pager and
 * buttons, and register on the event bus. When the profile id matches the cached user, the camera
 * button opens UploadPhotoDialog, and the more button opens OperatePhotoDialog, whose set-main and
 * delete callbacks call the server and then edit pictureList in place before refreshing the
 * adapter. For other profiles the report and wink buttons are shown instead. onDismiss reports the
 * last position and whether the user was blocked.
 */
package x.dating.lib.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.isseiaoki.simplecropview.CropImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.model.PhotoBean;
import x.dating.api.response.XResp;
import x.dating.lib.R;
import x.dating.lib.adapter.LargeAlbumAdapter;
import x.dating.lib.app.XApp;
import x.dating.lib.constant.XPhotoConst;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.listener.OnReportUserListener;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.PhotoSwitchEvent;
import x.dating.lib.rxbus.event.PhotoUploadSuccessEvent;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.MultipleTouchViewPager;
import x.dating.thd.statusbar.StatusBarCompat;

public class PhotoGalleryDialog extends DialogFragment implements View.OnTouchListener, ViewPager.OnPageChangeListener, OperatePhotoDialog.OperateListener {
    public static final String TAG = "GalleryDialogFragment";
    /**
     * Bundle keys written by newInstance and read back in onAttach and onViewCreated.
     */
    private static final String ARG_KEY_PICTURE_LIST = "picture_list";
    private static final String ARG_KEY_INDEX = "index";
    private static final String ARG_KEY_PRI_PHOTO_SIZE = "pri_photo_size";
    private static final String ARG_KEY_PROFILE_ID = "profile_id";
    /**
     * Expected to be bound by the XInject call in onCreateView; btnWink may be absent from the
     * layout, which is why onViewCreated null-checks it.
     */
    @XView
    private MultipleTouchViewPager mViewPager;
    @XView
    private ViewGroup rlGalleryTop;
    @XView
    private View ivCancel, btnReport, btnMore, btnCamera,btnWink;
    @XView
    private TextView tvIndicator;
    /**
     * Layout id used by onCreateView; the RInject call there has to fill it before the layout is
     * inflated.
     */
    @XResource
    private int dialogGallery;
    /**
     * X of the last ACTION_DOWN on the pager, compared on ACTION_UP to tell a tap from a swipe.
     */
    private float lastX = 0;
    /**
     * Top bar state, shared by onTouch and mRunnable, which both flip it.
     */
    private boolean isHideBar = false;
    /**
     * Set only after a successful block so that onDismiss can pass true to mOnDismissListener.
     */
    private boolean isBlocked = false;
    /**
     * The same list object is handed to LargeAlbumAdapter, so every in-place edit below is
     * followed by notifyDataSetChanged.
     */
    private List<PhotoBean> pictureList;
    private LargeAlbumAdapter albumAdapter;
    private int index;
    private int privatePhotoSize;
    private long userID;
    /**
     * Index of the page on screen; onPageSelected updates it, and the more, set-main and delete
     * actions read it.
     */
    private int currentPos;
    private XProgressDialog progressDialog;
    private OperatePhotoDialog operatePhotoDialog;
    public OnDismissListener mOnDismissListener;
    public OnPicDeleteListener onPicDeleteListener;
    private OnWinkListener winkListener;

    public PhotoGalleryDialog() {
    }

    /**
     * onAttach replaces this with the argument list, so a value set before attachment is
     * overwritten.
     */
    public void setPictureList(List<PhotoBean> pictureList) {
        this.pictureList = pictureList;
    }

    public void setWinkListener(OnWinkListener winkListener) {
        this.winkListener = winkListener;
    }

    public static PhotoGalleryDialog newInstance(ArrayList<PhotoBean> pictureList, int index, String userId) {
        return newInstance(pictureList, index, userId, 0);
    }

    /**
     * userId has to be numeric text, because onViewCreated passes it to Long.parseLong, which
     * throws NumberFormatException on null or non-numeric input.
     */
    public static PhotoGalleryDialog newInstance(ArrayList<PhotoBean> pictureList, int index, String userId, int privatePhotoSize) {
        PhotoGalleryDialog dialogFragment = new PhotoGalleryDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_KEY_PICTURE_LIST, pictureList);
        bundle.putInt(ARG_KEY_INDEX, index);
        bundle.putString(ARG_KEY_PROFILE_ID, userId);
        bundle.putInt(ARG_KEY_PRI_PHOTO_SIZE, privatePhotoSize);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getArguments() is used without a null check, so the dialog has to be built through
        // newInstance.
        pictureList = (ArrayList<PhotoBean>) getArguments().getSerializable(ARG_KEY_PICTURE_LIST);
        index = getArguments().getInt(ARG_KEY_INDEX, 0);
        privatePhotoSize = getArguments().getInt(ARG_KEY_PRI_PHOTO_SIZE, 0);

        // Only an index at or past the last slot sets currentPos here, e.g. 5 photos with index 7
        // gives 4; onViewCreated sets currentPos to index again once its checks pass.
        if (pictureList != null && !pictureList.isEmpty() && index >= pictureList.size() - 1) {
            currentPos = pictureList.size() - 1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resource fields are filled before inflate because dialogGallery is the layout id used on
        // the next line; views are injected only after the root view exists.
        RInject.getInstance().inject(this);
        View rootView = inflater.inflate(dialogGallery, container, false);
        XInject.getInstance().inject(this, rootView);
        StatusBarCompat.setStatusBarColor(getActivity(), XVUtils.getColor(R.color.theme_gallery_tool_bar_bg), XVUtils.getBoolean(R.bool.gallery_light_status_bar));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        userID = Long.parseLong(getArguments().getString(ARG_KEY_PROFILE_ID));
        // On this early return the pager gets no adapter, no listeners are wired and the dialog is
        // not registered on the bus.
        if (pictureList == null || pictureList.isEmpty() || userID <= 0) return;

        currentPos = index;

        // The indicator is 1-based: page 0 of 3 reads "1 / 3".
        tvIndicator.setText((currentPos + 1) + " / " + pictureList.size());

        // The adapter receives mRunnable, the same bar toggle that onTouch performs.
        albumAdapter = new LargeAlbumAdapter(getActivity(), pictureList, mRunnable);
        mViewPager.setAdapter(albumAdapter);
        mViewPager.setPageMargin(0);
        // The page change listener is added only after this call, so the first selection is not
        // delivered to onPageSelected; displayOperate(index) below covers it.
        mViewPager.setCurrentItem(index);
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(this);
        // onTouch returns false, so the pager still receives the touches and swiping keeps
        // working.
        mViewPager.setOnTouchListener(this);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        progressDialog = new XProgressDialog(getContext());

        if (XApp.getInstance().getCachedUser().getId() == userID) {
            btnReport.setVisibility(View.GONE);
        } else {
            btnReport.setVisibility(View.VISIBLE);
        }

        if (btnWink!=null){
            btnWink.setVisibility((XApp.getInstance().getCachedUser().getId() == userID?View.GONE:View.VISIBLE));
        }

        // One OperatePhotoDialog is created here and reused for every tap on the more button.
        operatePhotoDialog = OperatePhotoDialog.newInstance();
        operatePhotoDialog.setListener(this);
        displayOperate(index);

        // The isRegistered check prevents a second registration if the view is created again.
        if (!XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().register(this);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPos = position;

        tvIndicator.setText((currentPos + 1) + " / " + pictureList.size());

        displayOperate(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Out-of-range positions are ignored. On the user's own profile, a type "1" photo shows the
     * camera button and any other type shows the more button. INVISIBLE rather than GONE keeps the
     * bar's layout fixed.
     */
    private void displayOperate(int position) {
        if (pictureList == null || pictureList.isEmpty() || position < 0 || position >= pictureList.size())
            return;

        if (XApp.getInstance().getCachedUser().getId() == userID) {
            PhotoBean picture = pictureList.get(position);
            if (picture == null) return;
            if (picture.getType().equals("1")) {
                btnCamera.setVisibility(View.VISIBLE);
                btnMore.setVisibility(View.INVISIBLE);
            } else {
                btnMore.setVisibility(View.VISIBLE);
                btnCamera.setVisibility(View.INVISIBLE);
            }
        } else {
            btnCamera.setVisibility(View.INVISIBLE);
            btnMore.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // a tap (no horizontal drag) toggles the top bar
                if (Math.abs(lastX - event.getX()) < 10) {
                    if (!isHideBar) {
                        rlGalleryTop.setVisibility(View.GONE);
                        isHideBar = true;
                    } else {
                        rlGalleryTop.setVisibility(View.VISIBLE);
                        isHideBar = false;
                    }
                }
        }
        return false;
    }

    @XClick(ids = {"btnReport", "btnMore", "btnCamera"})
    public void onClick(View v) {

        //prevent quick click
        if (XVUtils.isFastClick()) return;
        int id = v.getId();
        if (id == R.id.btnReport) {
            // The callbacks drive the progress dialog; on success isBlocked is set before dismiss
            // so that onDismiss reports the block.
            AppUtils.showReportPanel(getFragmentManager(), userID, getContext(), new OnReportUserListener() {
                @Override
                public void beginBlockUser() {
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                }

                @Override
                public void blockUserSuccessful() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    isBlocked = true;
                    dismiss();
                }

                @Override
                public void blockUserFailed() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            });
        } else if (id == R.id.btnMore) {
            // showNow commits at once, so the dialog has been added before displayChange is called
            // on it; the flag is true only for a type "3" photo.
            operatePhotoDialog.showNow(getFragmentManager(), "OperatePhotoDialog");
            PhotoBean picture = pictureList.get(currentPos);
            operatePhotoDialog.displayChange(picture.getType().equals("3") ? true : false);
        } else if (id == R.id.btnCamera) {
            onChangePhoto();
        }
    }

    /**
     * CHANGE PHOTO METHOD
     */
    public void onChangePhoto() {
        Bundle extras = new Bundle();
        // onPhotoUploaded reacts only to events that carry this same avatar upload type.
        extras.putInt("upload_type", XPhotoConst.PHOTO_TYPE_AVATAR);
        extras.putSerializable("arg_crop_mode", CropImageView.CropMode.SQUARE);
        UploadPhotoDialog.newInstance(extras).show(getFragmentManager(), "UploadPhotoDialog");
    }

    @Subscribe
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        // Only the first uploaded picture is used. If it is type "1", its id and URL overwrite
        // entry 0 in place; otherwise it is inserted in front, e.g. [A,B] becomes [P,A,B].
        if (event != null && event.pictures != null && !event.pictures.isEmpty() && event.uploadType == XPhotoConst.PHOTO_TYPE_AVATAR) {
            PhotoBean pic = event.pictures.get(0);
            if (pic.getType().equals("1")) {
                PhotoBean photoBean = pictureList.get(0);//主照
                photoBean.setId(pic.getId());
                photoBean.setImageUrl(pic.getImageUrl());
            } else {
                pictureList.add(0, pic);
            }

            albumAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener gets the page shown at dismissal; the unregister is wrapped so that a
        // dialog never registered, e.g. after the early return in onViewCreated, cannot throw out
        // of onDismiss.
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(currentPos, isBlocked);
        }
        try {
            XEventBus.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        // Guarded because onDismiss may already have unregistered this dialog.
        if (XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().unregister(this);
        }

        super.onDetach();
    }

    @Override
    public void onDestroy() {
        if (XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().unregister(this);
        }

        super.onDestroy();
    }

    @Override
    public void onSetMainPhoto() {
        setMainPhoto();
    }

    /**
     * Sends the current photo's URL to the server; the pager list is changed only in onSuccess,
     * and both outcomes close the progress and operate dialogs.
     */
    private void setMainPhoto() {
        final PhotoBean photo = pictureList.get(currentPos);
        if (photo != null) {
            progressDialog.show();
            XClient.setMainPhoto(photo.getImageUrl()).enqueue(new XCallBack<XResp>() {
                @Override
                public void onSuccess(Call<XResp> call, XResp response) {
                    progressDialog.dismiss();
                    operatePhotoDialog.dismiss();

                    // The old first photo's fields are saved before anything is overwritten, since
                    // the swap below needs them.
                    PhotoBean firstPhoto = pictureList.get(0);
                    String firstId = firstPhoto.getId();
                    String firstStorageKey = firstPhoto.getStorageKey();
                    String firstImageUrl = firstPhoto.getImageUrl();

                    // When entry 0 is already type "1", the two photos swap id, storage key and
                    // URL while the objects stay in place, e.g. [M,B,C] at position 1 leaves M
                    // holding B's data and B holding M's.
                    if (firstPhoto.getType().equals("1")) {
                        firstPhoto.setId(photo.getId());
                        firstPhoto.setStorageKey(photo.getStorageKey());
                        firstPhoto.setImageUrl(photo.getImageUrl());

                        XApp.getInstance().cacheUser("_cm_main_photo", photo.getImageUrl());

                        photo.setId(firstId);
                        photo.setStorageKey(firstStorageKey);
                        photo.setImageUrl(firstImageUrl);
                        XEventBus.getInstance().post(new PhotoSwitchEvent(3, currentPos, 0));
                    } else {
                        // When no type "1" photo is first, the photo is moved to the front: with
                        // [A,B,C] at position 2, add gives [C,A,B,C], and remove(3) drops the old
                        // copy, giving [C,A,B].
                        photo.setType("1");
                        photo.setIsMainPhoto(1);
                        pictureList.add(0, photo);
                        pictureList.remove(currentPos + 1);
                    }

                    albumAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(XResp response) {
                    super.onError(response);
                    progressDialog.dismiss();
                    operatePhotoDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onDelete() {
        // Deletes the photo on screen, identified on the server by its storage key.
        httpDeletePhoto(pictureList.get(currentPos));
    }

    private void httpDeletePhoto(final PhotoBean picture) {
        XClient.deletePicture(picture.getStorageKey()).enqueue(new XCallBack<XResp>() {
            @Override
            public void onSuccess(Call<XResp> call, XResp response) {
                operatePhotoDialog.dismiss();
                // Removing the last page moves the pager, and onPageSelected then changes currentPos.
                int position = currentPos;
                pictureList.remove(position);
                albumAdapter.notifyDataSetChanged();
                // Deleting the only photo closes the gallery instead of updating the indicator.
                if (pictureList.isEmpty()) {
                    dismiss();
                } else {
                    tvIndicator.setText((currentPos + 1) + " / " + pictureList.size());
                }
                if (onPicDeleteListener != null) {
                    onPicDeleteListener.onPicDelete(picture.getType(), position);
                }
            }

            @Override
            public void onError(XResp errResp) {
                operatePhotoDialog.dismiss();
                // Only a non-empty server message is shown; the photo stays in the list.
                if (errResp != null && !TextUtils.isEmpty(errResp.getMessage())) {
                    XToast.textToast(errResp.getMessage());
                }
            }
        });
    }

    @XClick(ids = "btnWink")
    public void onWinkClick(View v){
        // Debounced like onClick; without a winkListener the tap does nothing.
        if (XVUtils.isFastClick()) return;

        if (winkListener!=null){
            winkListener.onWink();
        }
    }

    /**
     * Bar toggle given to the adapter, with the same effect on rlGalleryTop and isHideBar as a tap
     * in onTouch.
     */
    protected Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isHideBar) {
                rlGalleryTop.setVisibility(View.GONE);
                isHideBar = true;
            } else {
                rlGalleryTop.setVisibility(View.VISIBLE);
                isHideBar = false;
            }
        }
    };

    public interface OnDismissListener {
        /**
         * Receives the last shown position and whether the viewed user was blocked.
         */
        void onDismiss(int currentPos, boolean isBlocked);
    }

    public interface OnPicDeleteListener {
        /**
         * Receives the deleted photo's type and its index before removal.
         */
        void onPicDelete(String type, int currentPos);
    }

    public interface OnWinkListener{
        void onWink();
    }
}
