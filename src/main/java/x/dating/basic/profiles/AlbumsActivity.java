/*
 * Lists the signed-in user's own photos in a three-column grid with pull-to-refresh and no
 * load-more. On start and on each refresh it requests the photo list, and showPhotos rebuilds the
 * shared photoList with the avatar first and album photos after it, padded with empty slots. The
 * adapter renders that list and reports add and delete requests back to this activity. A deletion
 * asks for confirmation, calls the server and blanks the matching entry in place. The activity
 * registers on the event bus in initUI and unregisters in onDestroy, and an upload event that
 * carries pictures starts a fresh fetch.
 */
package x.dating.basic.profiles;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.isseiaoki.simplecropview.CropImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.model.PhotoBean;
import x.dating.api.response.GetPhotosRes;
import x.dating.api.response.XResp;
import x.dating.basic.R;
import x.dating.basic.profiles.adapter.AlbumAdapter;
import x.dating.lib.app.XActivity;
import x.dating.lib.app.XApp;
import x.dating.lib.constant.XPhotoConst;
import x.dating.lib.dialog.PhotoGalleryDialog;
import x.dating.lib.dialog.UploadPhotoDialog;
import x.dating.lib.dialog.XAlertDialog;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.rxbus.event.PhotoUploadSuccessEvent;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.XLoading;
import x.dating.lib.widget.XRefresh;

@XLyt(lyt = "atty_albums")
public class AlbumsActivity extends XActivity implements XRefresh.OnRefreshListener,
        AlbumAdapter.OnItemClickListener, PhotoGalleryDialog.OnPicDeleteListener, PhotoGalleryDialog.OnDismissListener {

    @XView
    private RecyclerView mRecyclerView;
    @XView
    private XRefresh mRefreshLayout;
    @XView
    private XLoading mDataLoadLayout;

    /**
     * Single list shared with the adapter, so it is changed in place and followed by
     * notifyDataChanged rather than replaced.
     */
    private ArrayList<PhotoBean> photoList = new ArrayList<>();

    /**
     * Each fetch overwrites this field, so onDestroy cancels only the latest request.
     */
    private Call<GetPhotosRes> httpCall;
    private AlbumAdapter photoAdapter;

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_photo_album);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        mRefreshLayout.setEnableLoadmore(false);
        mRefreshLayout.setRefreshListener(this);
        GridLayoutManager manager = new GridLayoutManager(mContext, 3);
        mRecyclerView.setLayoutManager(manager);
        photoAdapter = new AlbumAdapter(mContext, photoList);
        photoAdapter.setProfileId(XApp.getInstance().getCachedUser().getId()); // 自己的相册
        photoAdapter.setListener(this);
        photoAdapter.setFragmentManager(getSupportFragmentManager());
        photoAdapter.setPicDeleteListener(this);
        photoAdapter.setOnDismissListener(this);
        mRecyclerView.setAdapter(photoAdapter);
        // The loading view shows only for the first fetch; pull-to-refresh fetches keep the
        // content on screen.
        mDataLoadLayout.showLoading();
        httpGetPhotoList();
        // The isRegistered check keeps a second initUI call from registering the same instance
        // twice.
        if (!XEventBus.getInstance().isRegistered(this)) XEventBus.getInstance().register(this);
    }

    private void httpGetPhotoList() {
        httpCall = XClient.getPhotoList("0,1", "1,3,6");
        httpCall.enqueue(new XCallBack<GetPhotosRes>() {
            @Override
            public void onSuccess(final Call<GetPhotosRes> call, GetPhotosRes res) {
                mRefreshLayout.finishRefreshing();
                mDataLoadLayout.showContent();
                showPhotos(res.getRes());
            }

            @Override
            public void onError(XResp errResp) {
                // Most failures, a network that is down among them, come only here.
                mRefreshLayout.finishRefreshing();
            }

            @Override
            public void onError(XResp errResp, final Call<GetPhotosRes> retryCall) {
                // With a retry call available, the loading area becomes an error view whose tap
                // starts the fetch again.
                mRefreshLayout.finishRefreshing();
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (XVUtils.isFastClick()) {
                            return;
                        }
                        // The failed call is cancelled because httpGetPhotoList builds a new call
                        // instead of reusing retryCall.
                        if (retryCall != null) {
                            retryCall.cancel();
                        }
                        mDataLoadLayout.showLoading();
                        httpGetPhotoList();
                    }
                });
            }
        });
    }

    private void showPhotos(List<PhotoBean> photos) {
        // The list is rebuilt from scratch, so slots blanked locally by earlier deletions are
        // dropped.
        photoList.clear();
        PhotoBean avatarPhoto = null;
        if (photos != null && !photos.isEmpty()) {
            for (PhotoBean photo : photos) {
                // Entries without an image url are skipped and never count toward the nine album
                // slots.
                if (photo == null || TextUtils.isEmpty(photo.getImageUrl())) {
                    continue;
                }
                // Type 3 entries are album photos kept in server order; with several type 1
                // entries the last one wins; other types are dropped.
                if (photo.getType().equals("3")) {
                    photoList.add(photo);
                } else if (photo.getType().equals("1")) {
                    avatarPhoto = photo;
                }
            }
        }
        // Pads the album part to nine with empty type 3 entries: 4 photos get 5 placeholders,
        // while 12 photos get none.
        for (int i = photoList.size(); i < 9; i++) {
            PhotoBean addPhoto = new PhotoBean();
            addPhoto.setType("3");
            photoList.add(addPhoto);
        }
        // The avatar, real or an empty type 1 placeholder, always goes to index 0, so the list
        // holds at least ten entries: 4 photos give 1 + 9 = 10.
        if (avatarPhoto != null) {
            photoList.add(0, avatarPhoto);
        } else {
            avatarPhoto = new PhotoBean();
            avatarPhoto.setType("1");
            photoList.add(0, avatarPhoto);
        }
        photoAdapter.notifyDataChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Delete requests are not stored, so only the photo-list request is cancelled here; the
        // delete callback checks isFinished instead.
        if (httpCall != null) {
            httpCall.cancel();
        }
        try {
            XEventBus.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // 刷新相册图片
        httpGetPhotoList();
    }

    /**
     * Load-more is turned off in initUI, so this stays empty.
     */
    @Override
    public void onLoadMore() {

    }

    @Override
    public void onAddPhoto(String type) {
        Bundle args = new Bundle();
        // The type arrives as a string and parseInt throws on a non-numeric value; avatars crop as
        // a circle, every other type as a square.
        int type_int = Integer.parseInt(type);
        args.putInt("upload_type", type_int);
        args.putSerializable("arg_crop_mode", (type_int == XPhotoConst.PHOTO_TYPE_AVATAR) ? CropImageView.CropMode.CIRCLE : CropImageView.CropMode.SQUARE);
        UploadPhotoDialog.newInstance(args).show(getSupportFragmentManager(), "UploadPhotoDialog");
    }

    @Override
    public void onDeletePhoto(final PhotoBean photoBean) {
        // Without a storage key there is nothing to pass to deletePicture, so no dialog is shown.
        if (photoBean == null || TextUtils.isEmpty(photoBean.getStorageKey())) {
            return;
        }
        final XAlertDialog confirmDialog = new XAlertDialog(mContext);
        confirmDialog.builder().setCanceledOnTouchOutside(true).setMsg(R.string.delete_photo_dialog_title)
                .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.label_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request is sent and the dialog closed at once; the list changes only
                        // when the server reports success.
                        httpDeletePhoto(photoBean);
                        confirmDialog.dismiss();
                    }
                })
                .show();
    }

    private void httpDeletePhoto(final PhotoBean photoBean) {
        XClient.deletePicture(photoBean.getStorageKey()).enqueue(new XCallBack<XResp>() {
            @Override
            public void onSuccess(Call<XResp> call, XResp response) {
                // The reply can arrive after the screen has closed, so the list is left alone
                // then.
                if (mActivity == null || ((XActivity) mActivity).isFinished()) {
                    return;
                }
                // If a refresh rebuilt photoList in the meantime, this bean may be gone, so
                // indexOf returns -1 and onPhotoDeleted does nothing.
                int index = photoList.indexOf(photoBean);
                onPhotoDeleted(photoBean.getType(), index);
            }

            @Override
            public void onError(XResp errResp) {
                // A toast appears only for errors whose code differs from REQUIRED_SUCCESSFUL; a
                // null response shows nothing.
                if (errResp != null && errResp.getCode() != XCallBack.REQUIRED_SUCCESSFUL) {
                    XToast.textToast(errResp.getMessage());
                }
            }
        });
    }

    /**
     * Blanks the entry instead of removing it, so list size and positions stay fixed: deleting
     * index 3 leaves an empty slot at index 3.
     */
    private void onPhotoDeleted(String photoType, int index) {
        if (index < 0) {
            return;
        }
        photoList.get(index).setId("");
        photoList.get(index).setImageUrl("");
        photoAdapter.notifyDataChanged();
    }

    @XClick(ids = {"ivHomeIndicate"})
    public void onHomeClick(View v) {
        if (XVUtils.isFastClick()) {
            return;
        }
        onBackPressed();
    }

    /**
     * Deletions made in the gallery dialog use the same in-place blanking, with the index that the
     * dialog supplies.
     */
    @Override
    public void onPicDelete(String photoType, int index) {
        onPhotoDeleted(photoType, index);
    }

    @Override
    public void onDismiss(int count, boolean fromFront) {
        setStatusBarColor();
    }

    @Subscribe
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        // Only events that carry at least one picture trigger a refetch.
        if (event != null && event.pictures != null && !event.pictures.isEmpty()) {
            onRefresh();
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onInnerNoticeEvent(InnerNoticeEvent event) {
        AppUtils.showInnerNotice(event, mActivity, shownInnerAppNotice(event));
    }
}
