/*
 * A custom profile card that inflates its own layout and fills the bound views from a ProfileBean
 * passed to fillField. Each optional attribute row is hidden when its value is empty, and coded
 * values are turned into display text through the shared picker manager. The last bean passed in
 * is kept so the edit and moments buttons can act on it later. The host screen adds an extra view
 * through addSlot and sets the verified badge, gold icon, more button and edit button through
 * separate setters.
 */
package app.wellelio.dating.basic.profile.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.wellelio.dating.R;

import x.dating.api.model.ProfileBean;
import x.dating.lib.app.XApp;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XView;
import x.dating.lib.model.CUserBean;
import x.dating.lib.route.RouteX;
import x.dating.lib.selector.manager.XPickerM;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.StringUtils;
import x.dating.lib.utils.XVUtils;

public class ProfileDetailsLayout extends FrameLayout {

    @XView
    private View btnEditProfiles;
    @XView
    private TextView btnMoments;
    @XView
    private ImageView vVerified;
    @XView
    private TextView tvUsername;
    @XView
    private View ivGold;
    @XView
    private TextView tvAge;
    @XView
    private TextView tvGender;
    @XView
    private TextView tvRegion;
    @XView
    private View ivMore;
    @XView
    private TextView tvLookingFor;
    @XView
    private TextView tvAboutMeLabel;
    @XView
    private TextView tvAboutMe;
    @XView
    private TextView tvLifeMotto;
    @XView
    private TextView tvReligion;
    @XView
    private TextView tvChurchAttendance;
    @XView
    private TextView tvChurchRaised;
    @XView
    private ViewGroup lytHeight;
    @XView
    private TextView tvHeight;
    @XView
    private ViewGroup lytBodyType;
    @XView
    private TextView tvBodyType;
    @XView
    private ViewGroup lytEducation;
    @XView
    private TextView tvEducation;
    @XView
    private ViewGroup lytEthnicity;
    @XView
    private TextView tvEthnicity;
    @XView
    private ViewGroup lnlRelationshipStatus;
    @XView
    private TextView tvRelationshipStatus;

    @XView
    private ViewGroup lytSlot;

    /**
     * Context used for inflating the layout and for building routes when a button is clicked.
     */
    private Context mContext;
    /**
     * Profile from the last non-null fillField call; onClick reads it and ignores clicks until it
     * is set.
     */
    private ProfileBean mProfileBean;

    private XPickerM selectorManager = XPickerM.getInstance();

    public ProfileDetailsLayout(Context context) {
        this(context, null);
    }

    public ProfileDetailsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ProfileDetailsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        // The first injection runs before the layout is inflated; the second, after inflation,
        // runs once the child views exist under this layout.
        RInject.getInstance().inject(this);

        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(mContext).inflate(R.layout._cm_lyt_profile_details, this);
        XInject.getInstance().inject(this, this);
    }

    /**
     * Clears the slot before adding, so the slot holds at most one caller view and each call
     * replaces the previous one.
     */
    public void addSlot(View view) {
        lytSlot.removeAllViews();
        lytSlot.addView(view);
    }

    /**
     * A null bean returns at once and leaves both the views and mProfileBean unchanged.
     */
    public void fillField(ProfileBean profileBean) {
        if (profileBean == null) {
            return;
        }
        mProfileBean = profileBean;

        tvUsername.setText(profileBean.getName());
        tvAge.setText(AppUtils.makeAge(profileBean, true));
        tvGender.setText(selectorManager.getGenderShort().getData(profileBean.getGender()));

        tvRegion.setText(AppUtils.makeSimpleRegion(profileBean));

        AppUtils.setGoldIconVisibility(ivGold, profileBean);

        // The motto is only written when it is non-empty. Otherwise the view's text is cleared.
        if (!TextUtils.isEmpty(profileBean.getReligionIntroduce())) {
            tvLifeMotto.setText(StringUtils.deleteUselessEnter(profileBean.getReligionIntroduce()));
        } else {
            tvLifeMotto.setText("");
        }

        // The label and the text are shown or hidden together, so the About Me heading never shows
        // without a body.
        if (!TextUtils.isEmpty(profileBean.getIntroduce())) {
            tvAboutMeLabel.setVisibility(View.VISIBLE);
            tvAboutMe.setVisibility(View.VISIBLE);
            tvAboutMe.setText(profileBean.getIntroduce());
        } else {
            tvAboutMeLabel.setVisibility(View.GONE);
            tvAboutMe.setVisibility(View.GONE);
        }

        tvReligion.setText(selectorManager.getReligion().getData(profileBean.getReligion()));

        tvChurchAttendance.setText(selectorManager.getChurchServiceCycle().getData(profileBean.getReligionServiceCycle()));

        tvChurchRaised.setText(selectorManager.getChurchBranch().getData(profileBean.getReligionBranch()));

        // A height of "0" counts as missing, like an empty string, so the row is hidden for both.
        if (!TextUtils.isEmpty(profileBean.getHeight()) && !"0".equals(profileBean.getHeight())) {
            lytHeight.setVisibility(View.VISIBLE);
            tvHeight.setText(selectorManager.getHeight().getData(profileBean.getHeight()));
        } else {
            lytHeight.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(profileBean.getBodyType())) {
            lytBodyType.setVisibility(View.VISIBLE);
            tvBodyType.setText(selectorManager.getBodyType().getData(profileBean.getBodyType()));
        } else {
            lytBodyType.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(profileBean.getEducation())) {
            lytEducation.setVisibility(View.VISIBLE);
            tvEducation.setText(selectorManager.getEducation().getData(profileBean.getEducation()));
        } else {
            lytEducation.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(profileBean.getEthnicity())) {
            lytEthnicity.setVisibility(View.VISIBLE);
            tvEthnicity.setText(selectorManager.getEthnicity().getData(profileBean.getEthnicity()));
        } else {
            lytEthnicity.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(profileBean.getRelationship())) {
            lnlRelationshipStatus.setVisibility(View.VISIBLE);
            tvRelationshipStatus.setText(selectorManager.getRelationshipStatus().getData(profileBean.getRelationship()));
        } else {
            lnlRelationshipStatus.setVisibility(View.GONE);
        }

        // An empty gender filter falls back to the picker's totalKey before it is turned into
        // text; if the text is still empty, the "gender, " prefix is dropped.
        String gender = TextUtils.isEmpty(profileBean.getFilterGender()) ? selectorManager.getMatchGender().totalKey : profileBean.getFilterGender();
        gender = selectorManager.getMatchGender().getData(gender, 1);

        // Empty age bounds fall back to the app's default integer resources. For example, gender
        // text "Women", min "25" and max "35" give "Women, 25-35".
        String minAge = TextUtils.isEmpty(profileBean.getFilterMinAge()) ? "" + XVUtils.getInteger(R.integer.app_default_min_age) : profileBean.getFilterMinAge();
        String maxAge = TextUtils.isEmpty(profileBean.getFilterMaxAge()) ? "" + XVUtils.getInteger(R.integer.app_default_max_age) : profileBean.getFilterMaxAge();
        tvLookingFor.setText((TextUtils.isEmpty(gender) ? "" : gender + ", ") + minAge + "-" + maxAge);

        CUserBean currentUser = XApp.getInstance().getCachedUser();
        // Matching the profile id against the cached user's id picks the wording for one's own
        // moments or another person's.
        if (profileBean.getId() == currentUser.getId()) {
            btnMoments.setText(R.string.label_my_post_moments);
        } else {
            btnMoments.setText(XVUtils.getString(R.string.label_view_post_moments, profileBean.getName()));
        }
    }

    /**
     * When isVerifyAvailable is true, only status 1 shows the badge and its image is left as it
     * is. Otherwise status 12 and status 1 each set their own drawable, and any other status hides
     * the badge.
     */
    public void setPhotoVerifyStatus(int verifyStatus, boolean isVerifyAvailable) {
        if (isVerifyAvailable) {
            vVerified.setVisibility((verifyStatus == 1) ? View.VISIBLE : View.GONE);
        } else {
            if (verifyStatus == 12) {
                vVerified.setVisibility(View.VISIBLE);
                vVerified.setImageResource(R.drawable._cm_ic_profile_verify_pedding);
            } else {
                if (verifyStatus == 1) {
                    vVerified.setVisibility(View.VISIBLE);
                    vVerified.setImageResource(R.drawable._cm_ic_profile_verified);
                } else {
                    vVerified.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setGoldIconVisibility(int userRole) {
        AppUtils.setGoldIconVisibility(ivGold, userRole);
    }

    public void setMoreVisibility(boolean visible) {
        ivMore.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setEditVisibility(boolean visible) {
        btnEditProfiles.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A null listener does nothing. A non-null one also makes the more button visible, even after
     * setMoreVisibility(false).
     */
    public void setMoreClickListener(OnClickListener listener) {
        if (null != ivMore && null != listener) {
            ivMore.setVisibility(View.VISIBLE);
            ivMore.setOnClickListener(listener);
        }
    }

    @XClick(ids = {"btnEditProfiles", "btnMoments"})
    public void onClick(View v) {
        // Repeated fast taps are dropped, so one tap opens at most one screen.
        if (XVUtils.isFastClick()) {
            return;
        }
        if (null == mProfileBean) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btnEditProfiles) {
            RouteX.getInstance().make(mContext).build("EditProfilesActivity").navigation();
        } else if (id == R.id.btnMoments) {
            CUserBean currentUser = XApp.getInstance().getCachedUser();
            String pageTitle;
            if (mProfileBean.getId() == currentUser.getId()) {
                pageTitle = XVUtils.getString(R.string.title_my_post_moments);
            } else {
                pageTitle = XVUtils.getString(R.string.label_moments_user_posts_title, mProfileBean.getName());
            }
            // The target user's id and the page title are passed to the posts screen under these
            // two keys.
            Bundle args = new Bundle();
            args.putLong("extra_target_id", mProfileBean.getId());
            args.putString("extra_page_title", pageTitle);
            RouteX.getInstance().make(mContext).build("UserPostsActivity").with(args).navigation();
        }
    }


}
