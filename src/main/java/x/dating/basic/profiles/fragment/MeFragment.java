/*
 * Shows the signed-in user's own profile screen: avatar, name, age and gender, region, gold
 * expiry, and counters for visitors and likes, with a pending marker for photo verification.
 * Drawing reads from the user cached in XApp, while network calls refresh that cache and fetch the
 * notice counts, then redraw while the fragment is visible. Rx bus events keep the screen current:
 * avatar uploads, upgrades, verification status and notice updates. Registration with the bus
 * happens in onViewCreated and is undone in onDetach or onDestroy. Taps route to other activities
 * by name through RouteX, each behind a fast-click guard.
 */
package x.dating.basic.profiles.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.isseiaoki.simplecropview.CropImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.model.NoticeBean;
import x.dating.api.response.CanVerifyRes;
import x.dating.api.response.GetNoticeRes;
import x.dating.api.response.GetProfileRes;
import x.dating.api.response.XResp;
import x.dating.basic.R;
import x.dating.basic.utils.BasicUtils;
import x.dating.lib.app.ExitApplication;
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
import x.dating.lib.rxbus.event.NoticeUpdateEvent;
import x.dating.lib.rxbus.event.PhotoUploadSuccessEvent;
import x.dating.lib.rxbus.event.UserUpgradeEvent;
import x.dating.lib.rxbus.event.VerifyStatusChangedEvent;
import x.dating.lib.selector.manager.XPickerM;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.PhotoLoaderUtils;
import x.dating.lib.utils.TimeUtils;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;

@XLyt(lyt = "frag_me")
public class MeFragment extends XFragment {
    @XView
    protected ViewGroup btnSubscribe;
    @XView
    protected TextView tvUsername, tvRegion, tvSubject, tvTime;
    @XView
    protected SimpleDraweeView ivAvatar;
    @XView
    protected ViewGroup mSubscribeLayout;
    @XView
    protected TextView tvViewedMeCnt, vViewedDot;
    @XView
    protected TextView tvLikesMeCnt, vLikesDot;
    @XView
    protected TextView vPending;
    /**
     * Stays null until the first notice arrives by request or by event; the verify button treats
     * null as not yet known and still asks the server.
     */
    protected NoticeBean noticeBean;
    /**
     * Simple class names of activities whose work can change the notice counts; makeNoticeRelated
     * refills it before each check.
     */
    protected List<String> noticeRelatedPages = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        XApp.getInstance().getCachedUser();
        initBasicInfo();
        httpGetNotice();
        httpGetProfilesDetails();
        // The guard keeps a recreated view from registering the same fragment twice, which would
        // deliver each event twice.
        if (!XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().register(this);
        }
    }

    /**
     * Does nothing when no user is cached, so every label keeps whatever it showed before.
     */
    protected void initBasicInfo() {
        CUserBean userBean = XApp.getInstance().getCachedUser();
        if (null == userBean) return;
        setAvatar(userBean.getGender(), userBean.getMainPhoto());
        tvUsername.setText(userBean.getName());
        String gender = XPickerM.getInstance().getGender().getData(userBean.getGender());
        tvSubject.setText(BasicUtils.makeAge(userBean) + ", " + gender);

        tvRegion.setText(AppUtils.makeSimpleRegion(userBean));
        if (AppUtils.isGold(userBean.getGold())) {
            long expiredAt = userBean.getGoldExpiredAt();
            Calendar calendar = Calendar.getInstance();
            if (expiredAt <= 0) {
                // No known expiry: fall back to a fixed base time plus 30 days
                calendar.setTimeInMillis(1640854376936L);
                calendar.add(Calendar.DATE, 30);
            } else
                calendar.setTimeInMillis(expiredAt);
            // Calendar.MONTH is zero-based, so it indexes MONTHS_ARRAY directly; month index m,
            // day d and year y give the text "MONTHS_ARRAY[m] d, y".
            String date = TimeUtils.MONTHS_ARRAY[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.DAY_OF_MONTH) + ", " + calendar.get(Calendar.YEAR);
            tvTime.setText(XVUtils.getString(R.string.label_gold_expires, date));
        }
    }

    protected void setAvatar(String gender, String photo) {
        // The gender-based placeholder is set first so it shows while the photo loads or if it
        // fails.
        PhotoLoaderUtils.setPlaceholder(ivAvatar, gender);
        int size = XVUtils.getDimensionPixelSize(R.dimen.profile_avatar_size);
        PhotoLoaderUtils.setAvatar(ivAvatar, photo, size, size, null, null);
    }

    @Override
    protected void onHiddenChanged() {
        // Runs only when the fragment becomes visible: it first redraws from the cache, then asks
        // the server, whose reply redraws again.
        if (isVisible) {
            updateProfileInfo();
            httpGetProfilesDetails();
        }
    }

    protected void httpGetProfilesDetails() {
        CUserBean userBean = XApp.getInstance().getCachedUser();
        if (null == userBean) return;
        // The reply replaces the cached profile even when the fragment is hidden, but it redraws
        // only when visible; a hidden fragment picks up the new cache the next time it is shown.
        XClient.getProfilesDetails(userBean.getId()).enqueue(new XCallBack<GetProfileRes>() {
            @Override
            public void onSuccess(Call<GetProfileRes> call, GetProfileRes response) {
                if (null != response && null != response.getRes()) {
                    AppUtils.updateProfileCache(response.getRes());
                    if (isVisible) {
                        initBasicInfo();
                        updateProfileInfo();
                    }
                }
            }

            @Override
            public void onError(XResp resp, Call<GetProfileRes> call) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateProfileInfo();
    }

    protected void updateProfileInfo() {
        CUserBean userBean = XApp.getInstance().getCachedUser();
        if (null != userBean) {
            AppUtils.setGoldIconVisibility(mSubscribeLayout, userBean);
            AppUtils.setUpgradeBtnVisibility(btnSubscribe, userBean);
            setAvatar(userBean.getGender(), userBean.getMainPhoto());
        }
        // Refetches the notice only if matching activities were found and closed, since returning
        // from those pages may have changed the counts.
        boolean related = checkUpdateNotice();
        if (related) httpGetNotice();
    }

    /**
     * Collects matches in a separate list and removes them only after the scan, because removing
     * during the first loop would change the stack being iterated. For example, a stack holding a
     * LikesActivity and a SettingsActivity finishes only the LikesActivity and returns true.
     */
    protected boolean checkUpdateNotice() {
        makeNoticeRelated();
        List<Activity> targetList = new ArrayList<>();
        boolean related = false;
        for (Activity activity : ExitApplication.activityStack) {
            String clsName = activity.getClass().getSimpleName();
            if (noticeRelatedPages.contains(clsName)) {
                related = true;
                targetList.add(activity);
            }
        }

        if (!targetList.isEmpty()) for (Activity activity : targetList) {
            if (null != activity) {
                ExitApplication.activityStack.remove(activity);
                activity.finish();
            }
        }

        return related;
    }

    protected void makeNoticeRelated() {
        noticeRelatedPages.clear();
        noticeRelatedPages.add("VisitorsActivity");
        noticeRelatedPages.add("VerifyActivity");
        noticeRelatedPages.add("PrivatePhotoAccessActivity");
        noticeRelatedPages.add("LikesActivity");
    }

    protected void httpGetNotice() {
        XClient.getNotice().enqueue(new XCallBack<GetNoticeRes>() {
            @Override
            public void onSuccess(Call<GetNoticeRes> call, GetNoticeRes response) {
                // Besides drawing the counts here, the notice is posted on the bus for other
                // subscribers; this fragment also subscribes, so its own post comes back through
                // onNoticeUpdateEvent and redraws the same values.
                if (null != response && null != response.getRes()) {
                    onNoticeGot(response.getRes());
                    XEventBus.getInstance().post(new NoticeUpdateEvent(response.getRes()));
                }
            }
        });
    }

    protected void onNoticeGot(NoticeBean noticeBean) {
        this.noticeBean = noticeBean;
        // Counts above 99 are capped in the badge text: 150 new visitors shows "99+", 7 shows "7",
        // and 0 hides the badge entirely.
        vViewedDot.setText(this.noticeBean.getNewVisitors() > 99 ? "99+" : "" + this.noticeBean.getNewVisitors());
        vViewedDot.setVisibility(this.noticeBean.getNewVisitors() > 0 ? View.VISIBLE : View.GONE);
        tvViewedMeCnt.setText("" + this.noticeBean.getTotalVisitors());

        // Same rule as the visitor badge written the other way round: at most 99 shows the number,
        // above that shows "99+", and zero or less hides it.
        vLikesDot.setText(this.noticeBean.getNewLikes() <= 99 ? "" + this.noticeBean.getNewLikes() : "99+");
        vLikesDot.setVisibility(this.noticeBean.getNewLikes() <= 0 ? View.GONE : View.VISIBLE);
        tvLikesMeCnt.setText("" + this.noticeBean.getTotalLikes());
        setPhotoVerifyStatus(noticeBean.getPhotoVerifyStatus());
    }

    protected void setPhotoVerifyStatus(int status) {
        // Only status 12 shows the pending marker; every other value, 1 included, hides it.
        if (status == 12) {
            vPending.setVisibility(View.VISIBLE);
        } else if (status == 1) {
            vPending.setVisibility(View.GONE);
        } else vPending.setVisibility(View.GONE);
    }

    @XClick(ids = {"btnUpgrade"})
    public void onUpgradeClick(View view) {
        if (XVUtils.isFastClick()) return;
        RouteX.getInstance().make(mContext).build("BillingActivity").navigation();
    }

    /**
     * The avatar upload type set here is the one onPhotoUploaded checks for, so only this dialog's
     * uploads replace the header photo.
     */
    @XClick(ids = {"ivAvatar", "ivChange"})
    public void onPhotoClick(View view) {
        if (XVUtils.isFastClick()) return;
        Bundle params = new Bundle();
        params.putInt("upload_type", XPhotoConst.PHOTO_TYPE_AVATAR);
        params.putSerializable("arg_crop_mode", CropImageView.CropMode.SQUARE);
        UploadPhotoDialog uploadPhotoDialog = UploadPhotoDialog.newInstance(params);
        uploadPhotoDialog.show(getFragmentManager(), "UploadPhotoDialog");
    }

    @XClick(ids = {
            "btnSubscribe",
            "btnEditProfiles",
            "btnPhotoAlbums",
            "btnVerifyPhoto",
            "btnMoments",
            "btnSettings",

            "cvViewedMe", "tvViewedMe",
            "cvLikes", "tvLikesMe",
            "btnPrivateAccess",
    })
    @Override
    public void onClick(View view) {
        if (XVUtils.isFastClick()) return;
        if (view.getId() == R.id.btnSubscribe) {
            CUserBean userBean = XApp.getInstance().getCachedUser();
            // Gold users get no navigation; a null cached user does nothing either.
            if (null != userBean && !AppUtils.isGold(userBean.getGold())) {
                RouteX.getInstance().make(mContext).build("BillingActivity").navigation();
            }

        } else if (view.getId() == R.id.btnEditProfiles) {
            RouteX.getInstance().make(mContext).build("EditProfilesActivity").navigation();

        } else if (view.getId() == R.id.btnPhotoAlbums) {
            RouteX.getInstance().make(mContext).build("AlbumsActivity").navigation();

        } else if (view.getId() == R.id.btnVerifyPhoto) {
            // When the stored status is 12 or 1, the tap is ignored and no request is made; any
            // other status, or no notice yet, asks the server through canVerify.
            if (null != noticeBean && (noticeBean.getPhotoVerifyStatus() == 12 ||
                    noticeBean.getPhotoVerifyStatus() == 1))
                return;

            canVerify();

        } else if (view.getId() == R.id.btnMoments) {
            CUserBean userBean = XApp.getInstance().getCachedUser();
            // The posts page needs the user id as its target, so nothing opens without a cached
            // user.
            if (null == userBean) return;

            Bundle params = new Bundle();
            params.putLong("extra_target_id", userBean.getId());
            params.putString("extra_page_title", XVUtils.getString(R.string.label_moments_posts_title));
            RouteX.getInstance().make(mContext).build("UserPostsActivity").with(params).navigation();

        } else if (view.getId() == R.id.btnSettings) {
            RouteX.getInstance().make(mContext).build("SettingsActivity").navigation();

        } else if (view.getId() == R.id.cvViewedMe || view.getId() == R.id.tvViewedMe) {
            RouteX.getInstance().make(mContext).build("VisitorsActivity").navigation();

        } else if (view.getId() == R.id.cvLikes || view.getId() == R.id.tvLikesMe) {
            RouteX.getInstance().make(mContext).build("LikesActivity").navigation();

        } else if (view.getId() == R.id.btnPrivateAccess) {
            RouteX.getInstance().make(mContext).build("PrivatePhotoAccessActivity").navigation();
        }
    }

    private Call<CanVerifyRes> testCall;

    private void canVerify() {
        testCall = XClient.canVerify();
        testCall.enqueue(new XCallBack<CanVerifyRes>() {
            @Override
            public void onSuccess(Call<CanVerifyRes> call, CanVerifyRes response) {
                // A result greater than zero opens the verify screen; zero or a negative value
                // shows the cannot-verify tip instead.
                if (response.getRes() > 0) RouteX.getInstance().make(mContext).build("VerifyActivity").navigation();
                else XToast.textToast(R.string.tip_can_not_verify);
            }

            @Override
            public void onError(XResp resp) {
                // Failures stay silent unless the server gave a non-empty message.
                if (resp != null && !TextUtils.isEmpty(resp.getMessage())) {
                    XToast.textToast(resp.getMessage());
                }
            }
        });
    }

    @Subscribe
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        // Ignores events with no pictures or with an upload type other than avatar, and uses only
        // the first picture.
        if (null == event || null == event.pictures || event.pictures.isEmpty() || event.uploadType != XPhotoConst.PHOTO_TYPE_AVATAR) return;
        String path = event.pictures.get(0).getImageUrl();
        ivAvatar.setImageURI(path);
        // Writing the new URL into the cached user keeps later setAvatar calls, which read the
        // cache, from putting the old photo back.
        XApp.getInstance().cacheUser("_cm_main_photo", path);
    }

    /**
     * Delivered on the main thread because the handler changes view visibility.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onUpgrade(UserUpgradeEvent event) {
        if (null != event) {
            AppUtils.setUpgradeBtnVisibility(btnSubscribe, event.gold);
            AppUtils.setGoldIconVisibility(mSubscribeLayout, event.gold);
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onVerifyStatusChangedEvent(VerifyStatusChangedEvent event) {
        if (null != event) {
            // Updating the stored notice too keeps the verify-button check in onClick in step with
            // the marker shown.
            if (null != noticeBean) noticeBean.setPhotoVerifyStatus(event.status);
            setPhotoVerifyStatus(event.status);
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onNoticeUpdateEvent(NoticeUpdateEvent event) {
        if (null != event && null != event.getNoticeBean())
            onNoticeGot(event.getNoticeBean());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both onDetach and onDestroy unregister; the isRegistered check makes whichever runs
        // second a no-op.
        if (XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().unregister(this);
        }
    }
}
