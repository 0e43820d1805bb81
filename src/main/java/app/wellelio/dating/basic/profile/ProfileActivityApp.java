/*
 * Shows another user's profile, with a like and message button slot inflated into the details
 * layout, and keeps the buttons, like icon and blocked tip in step with the shared profileBean.
 * initPage is the entry point: it calls initBasicInfo first to create the buttons, then fills
 * albums, details and the photo-verification badge, and applies like and block state. The like
 * flow, the more-menu block and report dialog, and bus events for block changes and inner notices
 * all update the same profileBean and views afterwards. The block calls report progress back
 * through beginBlockUser, blockUserSuccessful and blockUserFailed.
 */
package app.wellelio.dating.basic.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.wellelio.dating.R;
import app.wellelio.dating.basic.profile.widget.ProfileDetailsLayout;
import app.wellelio.dating.utils.AppRateUtils;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.List;

import x.dating.api.model.ProfileBean;
import x.dating.api.model.VerifyBean;
import x.dating.basic.profiles.ProfileActivity;
import x.dating.lib.dialog.ReportMoreDialog;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.route.RouteM;
import x.dating.lib.rxbus.event.BlockChangedEvent;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.XVUtils;
import x.dating.swipe.dialog.MatchDialog;

@XLyt(lyt = "atty_profile", hasToolBar = false)
public class ProfileActivityApp extends ProfileActivity {
    @XView
    private ProfileDetailsLayout flDetails;
    /**
     * These are not injected; they stay null until initBasicInfo runs, so every later use depends
     * on initPage having run first.
     */
    private ImageView btnLike, btnMessage;

    @Override
    protected void initTopBar() {
        // A height of 1 rather than 0 keeps the base toolbar in the layout while it takes up no
        // visible space.
        mToolbar.getLayoutParams().height = 1;
    }

    @Override
    protected void initBasicInfo() {
        // It is inflated with no parent, so flDetails.addSlot decides where the slot goes and how
        // it is laid out.
        View vOperation = LayoutInflater.from(mContext).inflate(R.layout._cm_slot_profile_operate,
                null);
        btnLike = (ImageView) XVUtils.findViewById(vOperation, R.id.btnLike);
        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLikeClick(v);
            }
        });
        btnMessage = (ImageView) XVUtils.findViewById(vOperation, R.id.btnMessage);
        btnMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toChat();
            }
        });
        // The slot is added on each call, so it shows once only if this method runs once per
        // screen.
        flDetails.addSlot(vOperation);
        flDetails.fillField(profileBean);
    }

    /**
     * Left empty so the base class builds no labels section for this screen.
     */
    @Override
    protected void initLabelsLayout() {
    }

    /**
     * Left empty so the base class builds no looking-for section either.
     */
    @Override
    protected void initLookingFor() {
    }

    @Override
    protected void initPage(ProfileBean profileBean) {
        // This must come first: it creates btnLike and btnMessage, which the lines below use.
        initBasicInfo();
        mPhotoAlbums.initPhotoAlbums(profileBean);
        flDetails.fillField(profileBean);
        List<VerifyBean> verifyList = profileBean.getVerifyList();
        // 0 is the value kept when there is no verify list or no matching entry.
        int photoVerifyStatus = 0;
        if (verifyList != null && !verifyList.isEmpty()) {
            // verify type "7" is the photo verification
            for (VerifyBean vb : verifyList) {
                if (vb.getVerifyType().equals("7")) {
                    photoVerifyStatus = vb.getVerifyStatus();
                    break;
                }
            }
        }
        flDetails.setPhotoVerifyStatus(photoVerifyStatus, true);

        // For example, likedByMe = 1 gives the active like icon, and 0 gives the accent icon.
        btnLike.setImageResource(profileBean.getLikedByMe() > 0 ? R.drawable._cm_ic_profile_like_activity : R.drawable._cm_ic_profile_like_accent);
        // Both buttons are disabled when the other user has blocked this one, so blockedMe = 1
        // disables them and 0 enables them.
        AppUtils.setEnable(btnLike, profileBean.getBlockedMe() <= 0);
        AppUtils.setEnable(btnMessage, profileBean.getBlockedMe() <= 0);
        tvBlockedTips.setVisibility(profileBean.getBlockedByMe() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void doLikeAction() {
        // The callback sends a like to likedSuccessful with its match flag and sends an unlike to
        // dislikedSuccessful.
        AppUtils.doLikeAction(mContext, profileBean,
                (isLike, isMatched) -> {
                    if (isLike) {
                        likedSuccessful(profileBean, isMatched);
                    } else {
                        dislikedSuccessful();
                    }
                }, null);
    }

    @Override
    protected void likedSuccessful(ProfileBean data, boolean isMatched) {
        btnLike.setImageResource(R.drawable._cm_ic_profile_like_activity);
        if (isMatched) {
            // The dialog is looked up by its route name and cast, so the route must resolve to a
            // MatchDialog.
            MatchDialog matchDialog = (MatchDialog) RouteM.get("MatchDialog");
            matchDialog.setExtraData(data);
            matchDialog.show(getSupportFragmentManager(), "MatchDialog");
        }
        // The rate prompt check runs after every successful like, whether or not it made a match.
        AppRateUtils.doRateUsWhenLike(getSupportFragmentManager(), data.getId());
    }

    @Override
    protected void dislikedSuccessful() {
        btnLike.setImageResource(R.drawable._cm_ic_profile_like_accent);
    }

    @XClick(ids = {"vMask"})
    public void onPhotoClick(View v) {
        if (XVUtils.isFastClick()) return;

        mPhotoAlbums.openGalleryDialog();
    }

    @Override
    @XClick(ids = {"btnMore"})
    public void onMoreClick(View v) {
        if (XVUtils.isFastClick()) return;

        // The block state is read once here, so the dialog callbacks act on the state from when
        // the menu opened.
        final boolean isBlockedByMe = profileBean.getBlockedByMe() > 0;

        Bundle bundle = new Bundle();
        bundle.putLong("extra_user_id", userID);
        bundle.putBoolean("extra_is_blocked_by_me", isBlockedByMe);

        ReportMoreDialog reportMoreDialog = ReportMoreDialog.newInstance(bundle);
        reportMoreDialog.setCallback(new ReportMoreDialog.ReportCallback() {
            @Override
            public void onBlockClick() {
                if (!isBlockedByMe) {
                    // Passing this activity as the listener drives the progress dialog through the
                    // three block callbacks below. Unblock passes null, so no progress is shown
                    // for it.
                    AppUtils.doBlockUser(mContext, userID, ProfileActivityApp.this);
                } else {
                    AppUtils.doUnblockUser(mContext, userID, null);
                }
            }

            @Override
            public void onReportClick() {
                AppUtils.doReportUser(ProfileActivityApp.this.getSupportFragmentManager(), userID);
            }

            @Override
            public void onCancelClick() {

            }
        });
        reportMoreDialog.show(getSupportFragmentManager(), "ReportMoreDialog");
    }

    @Override
    @Subscribe
    public void onEventBlockChanged(BlockChangedEvent event) {
        // Events about other users are ignored.
        if (event.getUserID() == profileBean.getId()) {
            profileBean.setBlockedByMe(event.isBlocked() ? 1 : 0);
            if (event.isBlocked()) {
                profileBean.setBlockedByMe(1);
                tvBlockedTips.setVisibility(View.VISIBLE);
            } else {
                profileBean.setBlockedByMe(0);
                tvBlockedTips.setVisibility(View.GONE);
            }

            // After an event, the buttons follow the same blockedMe rule as initPage.
            AppUtils.setEnable(btnLike, profileBean.getBlockedMe() <= 0);
            AppUtils.setEnable(btnMessage, profileBean.getBlockedMe() <= 0);
        }
    }

    @Override
    public void beginBlockUser() {
        // progressDialog comes from the base class and may be null, so every show and dismiss call
        // is guarded.
        if (null != progressDialog) {
            progressDialog.show();
        }
    }

    @Override
    public void blockUserSuccessful() {
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void blockUserFailed() {
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onInnerNoticeEvent(InnerNoticeEvent event) {
        //全局收到内部推送通知时候的处理
        AppUtils.showInnerNotice(event, mActivity, shownInnerAppNotice(event));
    }
}
