/*
 * Renders one moment as a card with its photo, text, author avatar, name, age and gender, time,
 * and like and comment counts, plus a likes tab and a comments tab. The constructor first resolves
 * resource ids with RInject, then inflates the layout and loads the like icons, and only then
 * binds views and click handlers with XInject. initUI fills the card from a MomentBean, and later
 * count changes arrive through updateTabTipsCnt. The selected tab is kept in currentPage. Taps and
 * tab changes are passed to the OnItemClickListener, which does the actual liking, commenting and
 * page loading.
 */
package x.dating.moments.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.facebook.drawee.view.SimpleDraweeView;

import x.dating.api.model.MomentBean;
import x.dating.api.model.ProfileBean;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.selector.manager.XPickerM;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.PhotoLoaderUtils;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.XTextView;
import x.dating.moments.R;
import x.dating.moments.utils.MomentsUtils;

public class MomentView extends FrameLayout {

    protected Context mContext;
    /**
     * Set by the RInject pass in the constructor, which has to happen before the inflate call
     * reads this id.
     */
    @XResource
    private int lytMomentView;
    @XResource(type = "drawable")
    protected int icListLike;
    @XResource(type = "drawable")
    protected int icListLiked;
    @XView
    protected SimpleDraweeView ivAvatar, ivPhoto;
    @XView
    protected View ivGold;
    @XView
    public TextView tvTime;
    @XView
    protected TextView mTabLikes, mTabComments;
    @XView
    protected TextView tvUsername, tvTips, tvCommentsTips, tvDesc, btnLike;
    @XView
    protected XTextView btnComments;
    @XView
    protected TextView tvSubject;
    protected MomentBean mMomentBean;
    protected Drawable voteNormal, voteActivity;
    protected FragmentManager fm;
    private OnItemClickListener mListener;

    /**
     * onTabSelected treats any value other than 2 as the comments tab.
     */
    protected int currentPage = 2;//1->comments, 2->likes
    /**
     * Tab captions are read once per instance, and each count is appended after a single space.
     */
    protected String tabLikedStr = XVUtils.getString(R.string.tab_likes_cnt);
    protected String tabCommentsStr = XVUtils.getString(R.string.label_comments_cnt);

    public MomentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        RInject.getInstance().inject(this);
        LayoutInflater.from(mContext).inflate(lytMomentView, this);
        setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // setCompoundDrawables draws using the drawable's bounds, so both icons get their bounds
        // set here, once, before any use.
        voteNormal = XVUtils.getDrawable(icListLike);
        voteNormal.setBounds(0, 0, voteNormal.getMinimumWidth(), voteNormal.getMinimumHeight());
        voteActivity = XVUtils.getDrawable(icListLiked);
        voteActivity.setBounds(0, 0, voteActivity.getMinimumWidth(), voteActivity.getMinimumHeight());
        // Runs after inflation because view binding and click wiring need the inflated children to
        // exist.
        XInject.getInstance().inject(this, this);

        // Shows the likes tab as selected. No listener can be set yet at this point, so onTabClick
        // is not called during construction.
        onTabSelected();
    }

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setFragmentManager(FragmentManager fm) {
        this.fm = fm;
    }

    public MomentView(Context context) {
        this(context, null);
    }

    public MomentView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * The bean is stored before the profile check, so the count updates and tab clicks still use
     * it when the profile is null. In that case the rest of the card keeps whatever it showed
     * before.
     */
    public void initUI(MomentBean bean) {
        mMomentBean = bean;

        ProfileBean profileBean = bean.getProfile();
        if (profileBean == null) {
            return;
        }

        int screenWith = XVUtils.getScreenWidth();
        String mainPhoto = "";

        // Only the first image is shown. With no images the URL stays empty and the photo is still
        // sized to a full-width square.
        if (bean.getImagesList() != null && !bean.getImagesList().isEmpty()) {
            mainPhoto = bean.getImagesList().get(0).getImageUrl();
        }


        // 显示moment图片
        PhotoLoaderUtils.setAvatar(ivPhoto, mainPhoto, screenWith, screenWith);


        // 显示moment文字描述
        tvDesc.setText(bean.getContent());


        int thumbSize = XVUtils.getDimensionPixelSize(R.dimen.moment_list_item_photo_size);
        PhotoLoaderUtils.setPlaceholder(ivAvatar, profileBean.getGender());
        PhotoLoaderUtils.setAvatar(ivAvatar, profileBean.getMainPhoto(), thumbSize, thumbSize, null);
        tvUsername.setText(profileBean.getName());
        AppUtils.setGoldIconVisibility(ivGold, profileBean);

        // Builds a subject such as an age, a bullet, then the gender label looked up from the
        // picker data by the profile's gender value.
        tvSubject.setText(AppUtils.makeAge(profileBean, true) + " • " +
                XPickerM.getInstance().getGender().getData(profileBean.getGender()));

        tvTime.setText(MomentsUtils.getFormatTimeStr(bean.getCreateAt()));

        // A voted value above zero counts as liked. A count of zero shows as empty text: with 0
        // votes the button is blank and the tab shows only its caption, while 7 votes shows "7" in
        // both places.
        boolean isLiked = bean.getVoted() > 0;
        String likeStr = "";
        if (bean.getTotalVotes() > 0) {
            likeStr = bean.getTotalVotes() + "";
        }
        btnLike.setText(likeStr);
        mTabLikes.setText(tabLikedStr + " " + likeStr);

        btnLike.setCompoundDrawables(isLiked ? voteActivity : voteNormal, null, null, null);

        String commentsStr = "";
        if (bean.getTotalComments() > 0) {
            commentsStr = bean.getTotalComments() + "";
        }
        btnComments.setText(commentsStr);
        mTabComments.setText(tabCommentsStr + " " + commentsStr);
    }

    /**
     * pageIndex 1 updates comments, and any other value updates votes. The new count is also
     * written into mMomentBean, so initUI must have run first.
     */
    public void updateTabTipsCnt(int pageIndex, int cnt) {
        String str = "";
        if (cnt > 0) {
            str = cnt + "";
        }
        if (pageIndex == 1) {
            mMomentBean.setTotalComments(cnt);
            btnComments.setText(str);
            mTabComments.setText(tabCommentsStr + " " + str);
        } else {
            mMomentBean.setTotalVotes(cnt);
            btnLike.setText(str);
            mTabLikes.setText(tabLikedStr + " " + str);
        }

        // The empty-state hint for a tab is shown only when its count is 0. Index values other
        // than 1 and 2 leave both hints unchanged.
        if (pageIndex == 2) { //tab likes
            tvTips.setVisibility(cnt > 0 ? GONE : VISIBLE);
            tvCommentsTips.setVisibility(GONE);
        } else if (pageIndex == 1) { //tab comments
            tvTips.setVisibility(GONE);
            tvCommentsTips.setVisibility(cnt > 0 ? GONE : VISIBLE);
        }
    }

    /**
     * Changes only the icon. The like count text is updated separately through updateTabTipsCnt.
     */
    public void updateLikeButton(boolean isLiked) {
        btnLike.setCompoundDrawables(isLiked ? voteActivity : voteNormal, null, null, null);
    }

    @XClick(ids = {"mBasicInfoLayout"})
    public void onBasicInfoClick(View view) {
        // isFastClick drops rapid repeat taps, so one gesture cannot open the profile twice.
        if (XVUtils.isFastClick()) {
            return;
        }

        if (mMomentBean == null || mMomentBean.getProfile() == null) {
            return;
        }
        AppUtils.toUserProfile(mContext, mMomentBean.getProfile());
    }

    @XClick(
            ids = {"btnLike", "btnComments"}
    )
    public void onClick(View view) {
        if (XVUtils.isFastClick()) {
            return;
        }
        int viewId = view.getId();
        if (viewId == R.id.btnLike) {
            if (mListener != null) {
                mListener.onLikeClick(view);
            }
        } else if (viewId == R.id.btnComments) {
            if (mListener != null) {
                mListener.onCommentClick(view);
            }
        }
    }

    @XClick(ids = {"ivAvatar", "tvUsername"})
    public void onProfileClick(View view) {
        if (XVUtils.isFastClick()) {
            return;
        }
        if (mMomentBean == null || mMomentBean.getProfile() == null) {
            return;
        }
        // 点击头像框

        AppUtils.toUserProfile(mContext, mMomentBean.getProfile());
    }

    @XClick(
            ids = {"mTabLikes", "mTabComments"}
    )
    public void onTabClick(View view) {
        if (XVUtils.isFastClick()) {
            return;
        }

        int viewId = view.getId();
        if (viewId == R.id.mTabLikes) {
            tvTips.setVisibility(mMomentBean.getTotalVotes() > 0 ? GONE : VISIBLE);
            tvCommentsTips.setVisibility(GONE);
            if (currentPage == 2) {
                return;
            }
            currentPage = 2; //tabLike
        } else if (viewId == R.id.mTabComments) {
            tvTips.setVisibility(GONE);
            tvCommentsTips.setVisibility(mMomentBean.getTotalComments() > 0 ? GONE : VISIBLE);
            if (currentPage == 1) {
                return;
            }
            currentPage = 1; //tabComment
        }

        onTabSelected();
    }

    /**
     * The selected tab is shown bold with its selected state set, the other tab normal and
     * unselected. The listener then gets currentPage in the same 1 and 2 codes.
     */
    protected void onTabSelected() {
        Typeface tfBold = Typeface.defaultFromStyle(Typeface.BOLD);
        Typeface tfNormal = Typeface.defaultFromStyle(Typeface.NORMAL);
        if (currentPage == 2) {
            mTabLikes.setSelected(true);
            mTabLikes.setTypeface(tfBold);
            mTabComments.setSelected(false);
            mTabComments.setTypeface(tfNormal);
        } else {
            mTabLikes.setSelected(false);
            mTabLikes.setTypeface(tfNormal);
            mTabComments.setSelected(true);
            mTabComments.setTypeface(tfBold);
        }

        if (mListener != null) {
            mListener.onTabClick(currentPage);
        }
    }

    /**
     * Unlike a tab tap, this always notifies the listener, even when the page is unchanged, and it
     * leaves the hint visibility as it is.
     */
    public void switchTab(int pageIndex) {
        currentPage = pageIndex;
        onTabSelected();
    }

    /**
     * pageIndex in onTabClick follows currentPage: 1 for comments, 2 for likes.
     */
    public interface OnItemClickListener {
        void onCommentClick(View view);

        void onTabClick(int pageIndex);

        void onLikeClick(View view);
    }
}
