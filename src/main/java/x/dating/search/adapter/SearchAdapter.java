/*
 * Binds a list of profiles to cards in a RecyclerView, shown either as a two-column grid or as
 * full-width cards, each with photo, name, age and gender, badges, and call and like buttons. The
 * constructor injects the layout and drawable ids, and setSpanCount turns the column count into
 * pixel sizes and icon choices that every later bind reads. onBindViewHolder writes those sizes
 * and the profile into an ItemViewHolder. That holder's click handler opens the profile, opens a
 * chat or sends a like, and a mutual like shows the swipe manager's match dialog.
 */
package x.dating.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import x.dating.api.model.ProfileBean;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.listener.OnLikeProfileListener;
import x.dating.lib.manager.ISwipeManager;
import x.dating.lib.route.RouteM;
import x.dating.lib.selector.manager.XPickerM;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.PhotoLoaderUtils;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.XViewHolder;
import x.dating.search.R;

public class SearchAdapter extends RecyclerView.Adapter {

    public interface OnVoipClickListener {
        void onVoipClick(ProfileBean bean);
    }

    protected Context mContext;
    protected List<ProfileBean> profilesList;
    protected LayoutInflater mLayoutInflater;
    protected boolean showRegion = false;

    /**
     * Set through setClickListener; while it is null the call button does nothing.
     */
    private OnVoipClickListener clickListener;
    private FragmentManager fm;

    private Activity activity;

    /**
     * Filled by RInject.inject in the constructor, like the drawable fields below, and used as the
     * item layout in onCreateViewHolder.
     */
    @XResource
    protected int itemSearch;

    protected int operateBig;
    protected int voipRes;
    protected int likeRes;
    protected int likedRes;

    /**
     * Pixel size of the avatar, applied to its layout params and passed to the photo loader as the
     * target size.
     */
    protected int photoWidth;
    protected int photoHeight;

    protected int nameTextSize;
    protected int bottomHeight;
    protected int divider;

    @XResource(type = "drawable")
    protected int bgSearchItemOper;

    @XResource(type = "drawable")
    protected int bgSearchItemOperBig;

    @XResource(type = "drawable")
    protected int icSearchVoip;

    @XResource(type = "drawable")
    protected int icSearchVoipBig;

    @XResource(type = "drawable")
    protected int icSearchLikeBig;

    @XResource(type = "drawable")
    protected int icSearchLikedBig;

    @XResource(type = "drawable")
    protected int icSearchLike;

    @XResource(type = "drawable")
    protected int icSearchLiked;

    /**
     * Read once at construction and supplies the gender label shown in the subject line.
     */
    private XPickerM.MustacheGender gender;

    /**
     * inject must run before setSpanCount, because setSpanCount copies the injected drawable ids
     * into operateBig, voipRes, likeRes and likedRes; in the other order those fields would hold
     * 0. The adapter starts in the two-column layout.
     */
    public SearchAdapter(Context context, List<ProfileBean> list) {
        gender = XPickerM.getInstance().getGender();

        mContext = context;
        profilesList = list;
        mLayoutInflater = LayoutInflater.from(context);
        RInject.getInstance().inject(this);
        setSpanCount(2);
    }

    public void setFragmentManager(FragmentManager manager) {
        this.fm = manager;
    }

    public void setClickListener(OnVoipClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * With 2 columns, three margins come off the screen width and the rest is split in two, with
     * height 1.23 times width: on a 1080px screen with a 30px margin that gives (1080 - 90) / 2 =
     * 495 wide and (int) 608.85 = 608 high. Any other value gives one card 1080 - 60 = 1020 wide
     * and (int) 1091.4 = 1091 high. New values take effect at the next bind, because this method
     * does not notify the adapter.
     */
    public void setSpanCount(int spanCount) {
        if (spanCount == 2) {
            photoWidth = (XVUtils.getScreenWidth() - (XVUtils.getDimensionPixelSize(R.dimen.browse_item_margin) * 3)) / 2;
            photoHeight = (int) (photoWidth * 1.23);
            bottomHeight = XVUtils.getDimensionPixelSize(R.dimen.browse_item_bottom_height);
            nameTextSize = 14;
            showRegion = false;
            operateBig = bgSearchItemOper;
            voipRes = icSearchVoip;
            likeRes = icSearchLike;
            likedRes = icSearchLiked;
            divider = XVUtils.dip2px(12);
        } else {
            photoWidth = XVUtils.getScreenWidth() - (XVUtils.getDimensionPixelSize(R.dimen.browse_item_margin) * 2);
            photoHeight = (int) (photoWidth * 1.07);
            bottomHeight = XVUtils.getDimensionPixelSize(R.dimen.browse_item_bottom_height_big);
            nameTextSize = 20;
            showRegion = false;
            operateBig = bgSearchItemOperBig;
            voipRes = icSearchVoipBig;
            likeRes = icSearchLikeBig;
            likedRes = icSearchLikedBig;
            divider = XVUtils.dip2px(24);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated against the parent without being attached, since RecyclerView
        // attaches it itself.
        return makeViewHolder(mLayoutInflater.inflate(itemSearch, parent, false));
    }

    /**
     * Subclasses may return their own holder, but onBindViewHolder casts it to ItemViewHolder, so
     * it must be one.
     */
    protected RecyclerView.ViewHolder makeViewHolder(View itemView) {
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;

        ProfileBean bean = profilesList.get(position);

        if (bean == null) {
            return;
        }

        // Stored so the click handler knows which profile this card currently shows.
        viewHolder.position = position;
        viewHolder.profileBean = bean;

        viewHolder.ivAvatar.getLayoutParams().width = photoWidth;
        viewHolder.ivAvatar.getLayoutParams().height = photoHeight;
        viewHolder.mBottomLayout.getLayoutParams().height = bottomHeight;

        viewHolder.tvUsername.setTextSize(TypedValue.COMPLEX_UNIT_SP, nameTextSize);
        viewHolder.vMask.setImageResource(operateBig);
        viewHolder.btnVoip.setImageResource(voipRes);

        // This cast holds only while vDivider sits inside a ConstraintLayout.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) viewHolder.vDivider.getLayoutParams();
        params.width = divider;

        // Any likedByMe value above zero counts as liked.
        viewHolder.btnLike.setImageResource(bean.getLikedByMe() > 0 ? likedRes : likeRes);

        // The gender placeholder is set first so it shows while the photo loads at the card's
        // pixel size.
        PhotoLoaderUtils.setPlaceholder(viewHolder.ivAvatar, bean.getGender());
        PhotoLoaderUtils.setAvatar(viewHolder.ivAvatar, bean.getMainPhoto(), photoWidth, photoHeight);

        viewHolder.tvUsername.setText(bean.getName());
        // The subject line is the age text, a bullet, then the gender label from the picker.
        viewHolder.tvSubject.setText(AppUtils.makeAge(bean, true) + " • " + gender.getData(bean.getGender()));

        viewHolder.tvRegion.setText(AppUtils.makeSimpleRegion(bean));
        // showRegion is false in both setSpanCount branches, so the region text is filled in but
        // hidden as long as nothing else changes the field.
        viewHolder.tvRegion.setVisibility(showRegion ? View.VISIBLE : View.GONE);

        AppUtils.setGoldIconVisibility(viewHolder.ivGold, bean);

        // Only a verify status of exactly 1 shows the badge.
        viewHolder.tvVerified.setVisibility(bean.getVerifyStatus() == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return profilesList == null ? 0 : profilesList.size();
    }

    /**
     * An inner, non-static class, so its handlers can read the adapter's icons, listener, activity
     * and fragment manager.
     */
    public class ItemViewHolder extends XViewHolder {

        @XView
        public SimpleDraweeView ivAvatar;

        @XView
        public View ivGold;

        @XView
        public TextView tvUsername;

        @XView
        public TextView tvSubject;

        @XView
        public TextView tvRegion;

        @XView
        public View tvVerified;

        @XView
        public ImageView btnVoip;

        @XView
        public ImageView btnLike;

        @XView
        public View vDivider;

        @XView
        public View mBottomLayout;

        @XView
        public ImageView vMask;

        public int position;

        public ProfileBean profileBean;

        public ItemViewHolder(View rootView) {
            super(rootView);
        }

        /**
         * The injector binds this to the four listed view ids; a rapid repeat click, or a holder
         * with no profile, is ignored.
         */
        @XClick(ids = {"lnlRootView", "ivAvatar", "btnVoip", "btnLike"})
        public void onClick(View view) {

            if (XVUtils.isFastClick() || profileBean == null) {
                return;
            }

            int id = view.getId();

            if (id == R.id.lnlRootView || id == R.id.ivAvatar) {

                AppUtils.toUserProfile(mContext, profileBean);

            } else if (id == R.id.btnVoip) {

                // The chat opens only after a listener has been set through setClickListener.
                if (clickListener == null) {
                    return;
                }

                AppUtils.toChat(mContext, profileBean);

            } else if (id == R.id.btnLike) {

                // The profile is captured at click time because the holder may be rebound to
                // another card before the like result arrives.
                final ProfileBean likedBean = profileBean;
                AppUtils.doLikeAction(mContext, likedBean, new OnLikeProfileListener() {
                    @Override
                    public void onLikedSuccess(boolean isLiked, boolean isLikesYou) {
                        // The outcome updates this holder's icon only while it still shows the same profile.
                        if (profileBean == likedBean) {
                            btnLike.setImageResource(isLiked ? likedRes : likeRes);
                        }

                        if (isLikesYou) {
                            // The alias matches the SwipeManagerImp entry in the swipe route
                            // table; the null check skips the dialog when the lookup yields
                            // nothing.
                            ISwipeManager swipeManager = (ISwipeManager) RouteM.get("SwipeManagerImp");
                            if (swipeManager != null) {
                                swipeManager.showMatchDialog(likedBean, fm);
                            }
                        }
                    }
                }, activity);
            }
        }
    }
}
