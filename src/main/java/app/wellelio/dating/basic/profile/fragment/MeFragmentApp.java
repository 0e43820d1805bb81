/*
 * Shows the signed-in user's own profile: the avatar, a details layout with an extra
 * subscribe/boost slot, and links to edit, settings, billing and avatar upload. On creation it
 * first shows the cached avatar, then fetches profile details and notices, and registers on the
 * event bus. Profile success writes the response into the user cache before refreshing the
 * gold-dependent views. So updateProfileInfo, which also runs on every resume, always reads the
 * cache. Bus events update the avatar, gold state and photo verification status, or trigger a new
 * profile fetch. The fragment unregisters in both onDetach and onDestroy and swallows any
 * exception, so a second unregister does no harm.
 */
package app.wellelio.dating.basic.profile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.wellelio.dating.R;
import app.wellelio.dating.basic.profile.widget.ProfileDetailsLayout;
import app.wellelio.dating.search.dialog.BoostDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.isseiaoki.simplecropview.CropImageView;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.response.GetNoticeRes;
import x.dating.api.response.GetProfileRes;
import x.dating.api.response.XResp;
import x.dating.lib.app.XApp;
import x.dating.lib.app.XFragment;
import x.dating.lib.constant.XPhotoConst;
import x.dating.lib.dialog.UploadPhotoDialog;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.model.CUserBean;
import x.dating.lib.route.RouteX;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.BoostPayEvent;
import x.dating.lib.rxbus.event.NoticeUpdateEvent;
import x.dating.lib.rxbus.event.PhotoSwitchEvent;
import x.dating.lib.rxbus.event.PhotoUploadSuccessEvent;
import x.dating.lib.rxbus.event.ProfilesUpdateEvent;
import x.dating.lib.rxbus.event.UserUpgradeEvent;
import x.dating.lib.rxbus.event.VerifyStatusChangedEvent;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.PhotoLoaderUtils;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.XLoading;

@XLyt(lyt = "frag_me")
public class MeFragmentApp extends XFragment {
    @XView
    private XLoading mDataLoadLayout;
    /**
     * Avatar
     */
    @XView
    protected SimpleDraweeView ivAvatar;
    /**
     * Profile View
     */
    @XView
    protected ProfileDetailsLayout flDetails;
    /**
     * These views come from the inflated header slot rather than from injection, so they are null
     * until onViewCreated has run.
     */
    private View btnSubscribe;
    private TextView tvCnt;
    private View vDivider;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        CUserBean userBean = XApp.getInstance().getCachedUser();
        if (userBean != null) {
            setAvatar(userBean.getGender(), userBean.getMainPhoto());
        }

        // The header is inflated without a parent and then added to the details layout as a slot.
        View headerView = LayoutInflater.from(mContext).inflate(R.layout._cm_slot_subscribe, null);
        btnSubscribe = XVUtils.findViewById(headerView, R.id.btnSubscribe);
        btnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpgradeClick(v);
            }
        });
        vDivider = XVUtils.findViewById(headerView, R.id.vDivider);

        View btnBoost = XVUtils.findViewById(headerView, R.id.btnBoost);
        btnBoost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (XVUtils.isFastClick()) {
                    return;
                }
                new BoostDialog().show(getFragmentManager(), "BoostDialog");
            }
        });
        tvCnt = (TextView) XVUtils.findViewById(headerView, R.id.tvCnt);
        flDetails.addSlot(headerView);
        flDetails.setEditVisibility(false);

        // The loading state stays until the profile request succeeds or fails; the notice request
        // does not affect it.
        mDataLoadLayout.showLoading();
        httpGetProfiles();
        httpGetNotice();

        // The guard avoids registering twice if the view is created again while the fragment is
        // still registered.
        if (!XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().register(this);
        }
    }

    protected void setAvatar(String gender, String photo) {
        PhotoLoaderUtils.setPlaceholder(ivAvatar, gender);
        // Requests the image at screen width in both dimensions, so the avatar loads as a square.
        int size = XVUtils.getScreenWidth();
        PhotoLoaderUtils.setAvatar(ivAvatar, photo, size, size, null, null);
    }

    private void  onUpgradeClick(View v) {
        if (XVUtils.isFastClick()) {
            return;
        }
        //跳转 购买界面
        RouteX.getInstance().make(mContext)
                .build("BillingActivity")
                .navigation();
    }

    /**
     * 加载通知
     */
    protected void httpGetNotice() {
        Call<GetNoticeRes> call = XClient.getNotice();
        call.enqueue(new XCallBack<GetNoticeRes>() {
            @Override
            public void onSuccess(Call<GetNoticeRes> call, GetNoticeRes res) {
                // Posting NoticeUpdateEvent also reaches this fragment's own onNoticeUpdateEvent,
                // which sets the same verify status again.
                if (res != null && res.getRes() != null) {
                    flDetails.setPhotoVerifyStatus(res.getRes().getPhotoVerifyStatus(), false);
                    //事件总线
                    XEventBus.getInstance().post(new NoticeUpdateEvent(res.getRes()));
                }
            }
        });
    }

    /**
     * 获取资料详情
     */
    protected void httpGetProfiles() {
        CUserBean userBean = XApp.getInstance().getCachedUser();
        // With no cached user there is no id to request, and the loading view is left showing.
        if (userBean == null) return;
        Call<GetProfileRes> call = XClient.getProfilesDetails(userBean.getId());
        call.enqueue(new XCallBack<GetProfileRes>() {
            @Override
            public void onSuccess(Call<GetProfileRes> call, GetProfileRes res) {
                // Content is shown even when the response body is empty, so the screen never stays
                // in the loading state after a success.
                mDataLoadLayout.showContent();
                if (res != null && res.getRes() != null) {
                    // The cache is updated first so that updateProfileInfo reads the fresh gold
                    // flag and main photo.
                    AppUtils.updateProfileCache(res.getRes());
                    flDetails.fillField(res.getRes());
                    updateProfileInfo();
                    //更新 boost 次数
                    int boostCnt = res.getRes().getBoostCnt();
                    if (boostCnt > 0) {
                        tvCnt.setVisibility(View.VISIBLE);
                        // Counts above 99 are capped in the label, so 150 shows as "99+" and 7
                        // shows as "7".
                        String text = XVUtils.getString(R.string.label_boost_cnt, (boostCnt > 99 ? "99+" : "" + boostCnt));
                        tvCnt.setText(text);
                    } else {
                        tvCnt.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(XResp xResp, Call<GetProfileRes> call) {
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (XVUtils.isFastClick()) {
                            return;
                        }
                        // Cancels the failed call before retrying, and the retry re-enters this
                        // method with a new call and the loading view.
                        if (call != null) call.cancel();
                        mDataLoadLayout.showLoading();
                        httpGetProfiles();
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes gold visibility and the avatar from the cache each time the screen returns,
        // since other screens may have changed it.
        updateProfileInfo();
    }

    protected void updateProfileInfo() {
        CUserBean cachedUser = XApp.getInstance().getCachedUser();
        if (cachedUser != null) {
            AppUtils.setUpgradeBtnVisibility(btnSubscribe, cachedUser.getGold());
            AppUtils.setUpgradeBtnVisibility(vDivider, cachedUser.getGold());
            flDetails.setGoldIconVisibility(cachedUser.getGold());
            setAvatar(cachedUser.getGender(), cachedUser.getMainPhoto());
        }
    }

    @XClick(ids = "btnEdit")
    public void onEditClick(View v) {
        if (XVUtils.isFastClick()) {
            return;
        }
        //跳转 编辑界面
        RouteX.getInstance().make(mContext)
                .build("EditProfilesActivity")
                .navigation();
    }

    @XClick(ids = "btnSettings")
    @Override
    public void onClick(View v) {
        if (XVUtils.isFastClick()) {
            return;
        }

        if (v.getId() == R.id.btnSettings) {
            //跳转 设置界面
            RouteX.getInstance().make(mContext)
                    .build("SettingsActivity")
                    .navigation();
        }
    }

    /**
     * The avatar, change icon and mask all open the same upload dialog, in avatar mode with a
     * square crop. Its result arrives later through PhotoUploadSuccessEvent.
     */
    @XClick(ids = {"ivChange", "ivAvatar", "vMask"})
    public void onButtonClick(View v) {
        if (XVUtils.isFastClick()) {
            return;
        }

        Bundle args = new Bundle();
        args.putInt("upload_type", XPhotoConst.PHOTO_TYPE_AVATAR);
        args.putSerializable("arg_crop_mode", CropImageView.CropMode.SQUARE);
        UploadPhotoDialog.newInstance(args).show(getFragmentManager(), "UploadPhotoDialog");
    }

    @Subscribe
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        if (event == null || event.pictures == null || event.pictures.isEmpty()) {
            return;
        }

        if (event.uploadType != XPhotoConst.PHOTO_TYPE_AVATAR) {
            return;
        }

        // Only the first picture is used; it is shown at once and stored in the cached user under
        // the main-photo key, so later cache reads show it.
        String url = event.pictures.get(0).getImageUrl();
        ivAvatar.setImageURI(url);
        XApp.getInstance().cacheUser("_cm_main_photo", url);
    }

//--------- EventBus ----------

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onUpgrade(UserUpgradeEvent event) {
        // Applies the gold flag from the event directly instead of re-reading the cache.
        if (event == null) {
            return;
        }

        AppUtils.setUpgradeBtnVisibility(btnSubscribe, event.gold);
        AppUtils.setUpgradeBtnVisibility(vDivider, event.gold);
        flDetails.setGoldIconVisibility(event.gold);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onVerifyStatusChangedEvent(VerifyStatusChangedEvent event) {
        if (event == null) {
            return;
        }
        flDetails.setPhotoVerifyStatus(event.status, false);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onNoticeUpdateEvent(NoticeUpdateEvent event) {
        if (event == null || event.getNoticeBean() == null) {
            return;
        }
        flDetails.setPhotoVerifyStatus(event.getNoticeBean().getPhotoVerifyStatus(), false);
    }

    /**
     * Shows the cached avatar right away, then re-fetches the profile so the details and boost
     * count catch up.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onProfilesUpdateEvent(ProfilesUpdateEvent event) {
        CUserBean userBean = XApp.getInstance().getCachedUser();
        if (userBean == null) return;
        setAvatar(userBean.getGender(), userBean.getMainPhoto());
        httpGetProfiles();
    }

    /**
     * Only the avatar is redrawn from the cache, with no network request.
     */
    @Subscribe
    public void onPhotoSwitch(PhotoSwitchEvent event) {
        CUserBean userBean = XApp.getInstance().getCachedUser();
        if (userBean == null) return;
        setAvatar(userBean.getGender(), userBean.getMainPhoto());
    }

    /**
     * Re-fetches the profile so the boost count label reflects the purchase.
     */
    @Subscribe
    public void onBoostPayEvent(BoostPayEvent event) {
        httpGetProfiles();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            XEventBus.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            XEventBus.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
