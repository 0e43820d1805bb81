/*
 * Shows another user's profile. Intent extras seed a provisional ProfileBean so the header can
 * render at once. A network request then replaces that bean with the full profile and fills the
 * albums, tags, seeking line, like button and block banner. The profileBean field is shared state:
 * every click handler reads it, and both the album dismiss listener and the block-change bus
 * subscription change its block flag. Account status is checked twice, first on the extra and then
 * on the fetched profile, and either check can replace the content with an empty-state message.
 * Chat and like actions are gated by canClick, and a successful block closes the screen.
 */
package x.dating.basic.profiles;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.model.ProfileBean;
import x.dating.api.model.VerifyBean;
import x.dating.api.response.GetProfileRes;
import x.dating.api.response.XResp;
import x.dating.basic.R;
import x.dating.basic.profiles.widget.ProfileAlbums;
import x.dating.basic.profiles.widget.ProfilesScrollView;
import x.dating.lib.app.XActivity;
import x.dating.lib.dialog.ReportMoreDialog;
import x.dating.lib.dialog.XProgressDialog;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.listener.OnReportUserListener;
import x.dating.lib.route.RouteX;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.BlockChangedEvent;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.selector.manager.XPickerM;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.PhotoLoaderUtils;
import x.dating.lib.utils.StatusBarUtil;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.XLoading;
import x.dating.thd.flowlayout.FlowLayout;
import x.dating.thd.flowlayout.TagAdapter;
import x.dating.thd.flowlayout.TagFlowLayout;

@XLyt(lyt = "atty_profile", hasToolBar = false)
public class ProfileActivity extends XActivity
        implements ProfilesScrollView.OnTransparentListener, OnReportUserListener {

    private static final int RC_VIDEO_PERM = 17;

    @XView
    protected SimpleDraweeView sdvAvatar;
    @XView
    protected TextView tvUsername;
    @XView
    protected TextView tvRegion;
    @XView
    protected TextView tvAboutMe;
    @XView
    protected View ivGold;
    @XView
    protected TextView tvSubject;
    @XView
    protected TextView tvSeeking;
    @XView
    protected TextView tvBlockedTips;
    @XView
    protected TextView tvLabel;
    @XView
    protected TextView tvEmpty;
    @XView
    protected TagFlowLayout lnlTags;
    @XView
    protected ImageView btnLike;
    @XView
    protected ProfileAlbums mPhotoAlbums;
    @XView
    protected View tvVerified;
    @XView
    protected View mTopLayout;

    @XView
    protected   XLoading mDataLoadLayout;

    @XView
    private ProfilesScrollView mScrollView;

    /**
     * Layout inflated once per tag chip in lnlTags by the adapter in initLabelsLayout.
     */
    @XResource
    protected int itemProfileTag;

    /**
     * Like-button drawables; initPage, likedSuccessful and dislikedSuccessful switch between these
     * two.
     */
    @XResource(type = "drawable")
    protected int icProfileLike;
    @XResource(type = "drawable")
    protected int icProfileLiked;

    /**
     * Held so onDestroy can cancel a request still in flight; each retry overwrites it with the
     * new call.
     */
    protected Call<GetProfileRes> getProfileCall;

    /**
     * Starts as a bean built from extras and is replaced as a whole by the server response in
     * onSuccess, so later reads see the full profile.
     */
    protected ProfileBean profileBean;
    protected long userID;

    /**
     * Stays 0 when the intent has no extras, and testUserStatus treats 0 as pending, so initUI
     * stops early; with extras but no status key it becomes 1, which passes the check.
     */
    private int userStatus = 0;

    protected XPickerM selectorManager = XPickerM.getInstance();
    protected XProgressDialog progressDialog;
    /**
     * Forwarded with the profile request; empty when the caller supplied no value.
     */
    protected String openFrom = "";

    /**
     * Builds a partial profile (id, name, age, photo, gender, status) so initBasicInfo can draw
     * the header before the network reply. Fields such as the introduction and the verify list
     * stay unset until the fetched bean replaces this one.
     */
    @Override
    protected void getExtraData() {
        Intent intent = getIntent();
        if (null != intent && null != intent.getExtras()) {
            Bundle bundle = intent.getExtras();
            userID = bundle.getLong("extra_user_id");
            String imageUrl = bundle.getString("extra_image_url");
            String username = bundle.getString("extra_username");
            String age = bundle.getString("extra_age");
            String gender = bundle.getString("extra_gender");
            // The default 1 applies only when extras exist but omit the key; 1 is not in
            // testUserStatus's reject list.
            userStatus = bundle.getInt("extra_account_status", 1);
            openFrom = bundle.getString("extra_open_from", "");

            profileBean = new ProfileBean();
            profileBean.setId(userID);
            profileBean.setName(username);
            profileBean.setAge(Integer.parseInt(age));
            profileBean.setMainPhoto(imageUrl);
            profileBean.setGender(gender);
            profileBean.setStatus(userStatus);
        }
    }

    /**
     * The status check comes first, so for a rejected status no listener is set, no profile
     * request is made and the bus is never registered.
     */
    @Override
    protected void initUI(Bundle savedInstanceState) {
        if (!testUserStatus(userStatus)) {
            return;
        }

        mScrollView.setListener(this);
        initBasicInfo();

        mPhotoAlbums.setFragmentManager(getSupportFragmentManager());
        // When the album viewer closes, it reports whether the user was blocked from inside it.
        // The status bar is reapplied, and the local flag and banner are synced without
        // refetching.
        mPhotoAlbums.setOnDismissListener((UserCode, IsBlocked) -> {
            setStatusBarColor();
            if (IsBlocked) {
                profileBean.setBlockedByMe(1);
                tvBlockedTips.setVisibility(View.VISIBLE);
            } else {
                profileBean.setBlockedByMe(0);
                tvBlockedTips.setVisibility(View.GONE);
            }
        });

        // Loading is shown before the request so that onSuccess or onError can switch the layout
        // to content or to the retry view.
        mDataLoadLayout.showLoading();
        httpGetProfilesDetails();
        progressDialog = new XProgressDialog(mContext);

        // The guard prevents a second subscription; onDestroy unregisters with the matching check.
        if (!XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().register(this);
        }
    }

    /**
     * Returns false for statuses 0, 2, 3, 4, 6 and 7 and switches the loading layout to its custom
     * view with a message. Only 0 gets the pending text; the others get the not-available title.
     * Any other value, e.g. 1 or 5, returns true and leaves the layout as it is.
     */
    protected boolean testUserStatus(int status) {
        if (2 == status
                || 3 == status
                || 4 == status
                || 0 == status
                || 6 == status
                || 7 == status) {
            mDataLoadLayout.showCustom();

            int tips = status == 0 ? R.string.tips_account_pending : R.string.title_account_not_available;
            tvEmpty.setText(tips);
            return false;
        }
        return true;
    }

    /**
     * Called twice, once with the extras bean and again with the fetched one, so every view is
     * overwritten, and the about-me view is hidden again when the second bean has no introduction.
     * The placeholder is set before the avatar URL so the gender-based placeholder shows while the
     * image loads.
     */
    protected void initBasicInfo() {
        PhotoLoaderUtils.setPlaceholder(sdvAvatar, profileBean.getGender());
        PhotoLoaderUtils.setAvatar(sdvAvatar, profileBean.getMainPhoto(), 300, 300);

        tvUsername.setText(profileBean.getName());
        AppUtils.setGoldIconVisibility(ivGold, profileBean);
        showVerify();
        // Age and the gender code translated through the picker's gender table, e.g. 28 and a code
        // giving "Woman" produce "28 • Woman".
        tvSubject.setText(profileBean.getAge() + " • " + selectorManager.getGender().getData(profileBean.getGender()));
        tvRegion.setText(AppUtils.makeSimpleRegion(profileBean));

        if (!TextUtils.isEmpty(profileBean.getIntroduce())) {
            tvAboutMe.setText("\"" + profileBean.getIntroduce() + "\"");
            tvAboutMe.setVisibility(View.VISIBLE);
        } else {
            tvAboutMe.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化认证信息
     */
    protected void showVerify() {
        if (profileBean == null) {
            return;
        }

        List<VerifyBean> verifyList = profileBean.getVerifyList();
        // success stays false unless a qualifying entry is found, so a list with no type "7" entry
        // hides the badge.
        boolean success = false;
        if (verifyList == null || verifyList.isEmpty()) {
            tvVerified.setVisibility(View.GONE);
            return;
        }

        // only the first entry of type "7" decides the badge
        for (VerifyBean verifyBean : verifyList) {
            if (!verifyBean.getVerifyType().equals("7")) {
                continue;
            }
            // A status above 0 counts as verified; an entry with 0 or below still hits the break,
            // so later type "7" entries are never checked.
            if (verifyBean.getVerifyStatus() > 0) {
                success = true;
            }
            break;
        }

        tvVerified.setVisibility(success ? View.VISIBLE : View.GONE);
    }

    /**
     * Each call creates a fresh request and stores it. On success the response bean replaces
     * profileBean before initPage runs, so every renderer reads the server data.
     */
    protected void httpGetProfilesDetails() {
        getProfileCall = XClient.getProfilesDetails(userID, openFrom);
        getProfileCall.enqueue(new XCallBack<GetProfileRes>() {
            @Override
            public void onSuccess(Call<GetProfileRes> call, GetProfileRes response) {
                mDataLoadLayout.showContent();
                profileBean = response.getRes();
                initPage(profileBean);
            }

            @Override
            public void onError(XResp error, Call<GetProfileRes> retry) {
                mDataLoadLayout.showNetworkError(
                        XVUtils.getString(R.string.tips_network_failed),
                        error.getMessage(),
                        v -> {
                            // Retry cancels the failed call and builds a new request through this
                            // same method rather than re-enqueueing the old call.
                            if (retry != null) {
                                retry.cancel();
                            }
                            mDataLoadLayout.showLoading();
                            httpGetProfilesDetails();
                        });
            }
        });
    }

    /**
     * Status is checked again on the fetched bean because it can differ from the extra; if it
     * fails, only the empty-state message appears. The helpers below read the field, which
     * onSuccess has just set to this same bean.
     */
    protected void initPage(ProfileBean profileBean) {
        if (!testUserStatus(profileBean.getStatus())) {
            return;
        }
        mPhotoAlbums.initPhotoAlbums(profileBean);
        initBasicInfo();
        initLabelsLayout();
        initLookingFor();
        if (btnLike != null) {
            btnLike.setImageResource(profileBean.getLikedByMe() > 0 ? icProfileLiked : icProfileLike);
        }

        showBlockTips();
    }

    /**
     * Collects one tag per non-empty attribute in a fixed order: height, body type, relationship,
     * ethnicity, religion, income, education, smoking, drinking. Each raw code is translated to
     * display text through its picker table.
     */
    protected void initLabelsLayout() {
        if (profileBean == null) {
            return;
        }
        List<String> mVals = new ArrayList<>();

        XPickerM sm = XPickerM.getInstance();
        // A height of "0" is treated as missing. The translated label is followed by
        // AppUtils.in2cm of that label in parentheses.
        if (!TextUtils.isEmpty(profileBean.getHeight()) && !"0".equals(profileBean.getHeight())) {
            String height = sm.getHeight().getData(profileBean.getHeight());
            mVals.add(height + " ( " + AppUtils.in2cm(height) + " )");
        }

        if (!TextUtils.isEmpty(profileBean.getBodyType())) {
            mVals.add(sm.getBodyType().getData(profileBean.getBodyType()));
        }
        if (!TextUtils.isEmpty(profileBean.getRelationship())) {
            mVals.add(sm.getRelationshipStatus().getData(profileBean.getRelationship()));
        }

        if (!TextUtils.isEmpty(profileBean.getEthnicity())) {
            mVals.add(sm.getEthnicity().getData(profileBean.getEthnicity()));
        }
        if (!TextUtils.isEmpty(profileBean.getReligion())) {
            mVals.add(sm.getReligion().getData(profileBean.getReligion()));
        }
        if (!TextUtils.isEmpty(profileBean.getIncome())) {
            mVals.add(sm.getIncome().getData(profileBean.getIncome()));
        }
        if (!TextUtils.isEmpty(profileBean.getEducation())) {
            mVals.add(sm.getEducation().getData(profileBean.getEducation()));
        }
        if (!TextUtils.isEmpty(profileBean.getSmoking())) {
            mVals.add(sm.getSmoking().getData(profileBean.getSmoking()));
        }
        if (!TextUtils.isEmpty(profileBean.getDrinking())) {
            mVals.add(sm.getDrinking().getData(profileBean.getDrinking()));
        }

        // With no tags, only the tvLabel heading is hidden; lnlTags keeps any adapter it already
        // had.
        if (mVals.isEmpty()) {
            tvLabel.setVisibility(View.GONE);
            return;
        }

        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);

        TagAdapter<String> adapter = new TagAdapter<String>(mVals) {

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // attachToRoot is false so that the flow layout adds each returned chip itself.
                TextView tv = (TextView) mLayoutInflater.inflate(itemProfileTag, lnlTags, false);
                tv.setText(s);
                return tv;
            }
        };

        lnlTags.setAdapter(adapter);
    }

    /**
     * With no gender filter set, the match gender is derived from the user's own gender. Empty age
     * bounds fall back to the app's integer defaults; e.g. an empty min and a max of "40" give
     * "<label>, <default min> - 40".
     */
    protected void initLookingFor() {
        if (profileBean == null) {
            return;
        }
        XPickerM sm = XPickerM.getInstance();

        String matchGender = TextUtils.isEmpty(profileBean.getFilterGender()) ? AppUtils.getMatchGender(profileBean.getGender())
                : profileBean.getFilterGender();

        String strMatch = sm.getMatchGender().getData(matchGender, 1);

        String defMinAge = XVUtils.getInteger(R.integer.app_default_min_age) + "";
        String defMaxAge = XVUtils.getInteger(R.integer.app_default_max_age) + "";

        String minAge = TextUtils.isEmpty(profileBean.getFilterMinAge()) ? defMinAge : profileBean.getFilterMinAge();
        String maxAge = TextUtils.isEmpty(profileBean.getFilterMaxAge()) ? defMaxAge : profileBean.getFilterMaxAge();

        tvSeeking.setText(strMatch + ", " + minAge + " - " + maxAge);
    }

    /**
     * If both flags are set, the second setText wins, so the "you blocked" text is shown.
     * Visibility depends on either flag being above 0.
     */
    protected void showBlockTips() {
        boolean show = false;
        if (profileBean.getBlockedMe() > 0) {
            show = true;
            tvBlockedTips.setText(XVUtils.getString(R.string.tips_message_error_blocked_me, profileBean.getName()));
        }
        if (profileBean.getBlockedByMe() > 0) {
            show = true;
            tvBlockedTips.setText(XVUtils.getString(R.string.tips_message_error_you_blocked, profileBean.getName()));
        }

        tvBlockedTips.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setStatusBarColor() {
        StatusBarUtil.setTranslucentForImageView(this, 0, mTopLayout);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * After the fast-click filter, an id with no branch below, such as ivAvatar, does nothing.
     */
    @Override
    @XClick(ids = {"ivHomeIndicate", "ivAvatar", "btnMessage", "btnRefresh"})
    public void onClick(View v) {
        if (XVUtils.isFastClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.ivHomeIndicate) {
            finish();

        } else if (id == R.id.btnMessage) {
            if (canClick()) {
                toChat();
            }

        } else if (id == R.id.btnRefresh) {
            Bundle bundle = new Bundle();
            // MainActivity is opened with 1 as the target menu item extra, and this screen then
            // closes.
            bundle.putSerializable("extra_target_menu_item", 1);
            RouteX.getInstance().make(mContext).build("MainActivity").with(bundle).navigation();
            finish();
        }
    }

    /**
     * The guard is repeated here so that any caller of toChat, not only onClick, gets the block
     * toasts.
     */
    protected void toChat() {
        if (!canClick()) {
            return;
        }

        AppUtils.toChat(mContext, profileBean);
    }

    @XClick(ids = "btnMore")
    public void onMoreClick(View view) {
        if (XVUtils.isFastClick()) {
            return;
        }

        // Block state is read once when the dialog opens, so its block button acts on this
        // snapshot. Only blocking passes this activity as the listener, so the progress dialog and
        // finish-on-success apply to blocking, not to unblocking.
        boolean isBlockedByMe = profileBean.getBlockedByMe() > 0;

        Bundle bundle = new Bundle();
        bundle.putLong("extra_user_id", userID);
        bundle.putBoolean("extra_is_blocked_by_me", isBlockedByMe);

        ReportMoreDialog dialog = ReportMoreDialog.newInstance(bundle);
        dialog.setCallback(new ReportMoreDialog.ReportCallback() {
            @Override
            public void onBlockClick() {
                if (isBlockedByMe) {
                    AppUtils.doUnblockUser(mContext, userID, null);
                } else {
                    AppUtils.doBlockUser(mContext, userID, ProfileActivity.this);
                }
            }

            @Override
            public void onReportClick() {
                AppUtils.doReportUser(getSupportFragmentManager(), userID);
            }

            @Override
            public void onCancelClick() {

            }
        });

        dialog.show(getSupportFragmentManager(), "ReportMoreDialog");
    }

    @XClick(ids = "btnLike")
    public void onLikeClick(View v) {
        if (XVUtils.isFastClick()) {
            return;
        }

        if (canClick()) {
            doLikeAction();
        }
    }

    /**
     * 是否可以点击
     */
    private boolean canClick() {
        boolean flag = true;
        if (profileBean.getBlockedMe() > 0) {
            flag = false;
            XToast.textToast(XVUtils.getString(R.string.tips_message_error_blocked_me, profileBean.getName()));
        }

        if (profileBean.getBlockedByMe() > 0) {
            flag = false;
            XToast.textToast(XVUtils.getString(R.string.tips_message_error_you_blocked, profileBean.getName()));
        }

        return flag;
    }

    /**
     * 喜欢profile
     */
    protected void doLikeAction() {
        // The callback reports the new like state. isMatch is passed on, but the base
        // likedSuccessful only swaps the icon.
        AppUtils.doLikeAction(mContext, profileBean, (isLiked, isMatch) -> {
            if (isLiked) {
                likedSuccessful(profileBean, isMatch);
            } else {
                dislikedSuccessful();
            }
        }, null);
    }

    /**
     * 喜欢事件
     */
    protected void likedSuccessful(ProfileBean profileBean, boolean isMatch) {
        btnLike.setImageResource(icProfileLiked);
    }

    /**
     * 不喜欢事件
     */
    protected void dislikedSuccessful() {
        btnLike.setImageResource(icProfileLike);
    }

    /**
     * Callbacks from AppUtils.doBlockUser: the progress dialog is shown during the request and
     * dismissed on either outcome, and success finishes the activity.
     */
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
        finish();
    }

    @Override
    public void blockUserFailed() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Only the flag is updated and the banner is not redrawn, but canClick and onMoreClick read
     * the new value.
     */
    @Subscribe
    public void onEventBlockChanged(BlockChangedEvent blockEvent) {
        if (blockEvent.getUserID() == profileBean.getId()) {
            profileBean.setBlockedByMe(blockEvent.isBlocked() ? 1 : 0);
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onInnerNoticeEvent(InnerNoticeEvent event) {
        AppUtils.showInnerNotice(event, mActivity, shownInnerAppNotice(event));
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Cancels any pending profile request and removes the bus subscription made in initUI.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (getProfileCall != null) {
            getProfileCall.cancel();
        }

        if (XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().unregister(this);
        }
    }

    @Override
    public void onScrollChanged(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
    }
}
