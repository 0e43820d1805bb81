/*
 * Binds ProfileBean rows for one of three lists (likes me, my likes or matched), chosen by type.
 * The type fixes the delete label, whether the like button shows, and which removal call runs.
 * When the cached user has zero gold, the list is likes me and the upgrade is enabled for
 * LikesMeFragment, isStand blurs the avatar, name and icons of rows not marked visible and sends
 * taps to billing. Swipe state is stored on each bean and forwarded to one shared SlideManager.
 * Removals complete asynchronously, remove the bean from profilesList, refresh the whole list and
 * report the remaining count.
 */
package x.dating.track.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.model.ProfileBean;
import x.dating.api.response.XResp;
import x.dating.lib.app.XApp;
import x.dating.lib.dialog.XProgressDialog;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.listener.OnLikeProfileListener;
import x.dating.lib.model.CUserBean;
import x.dating.lib.route.UpgradePageM;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.LikeProfileEvent;
import x.dating.lib.selector.manager.XPickerM;
import x.dating.lib.slidelayout.SlideLayout;
import x.dating.lib.slidelayout.SlideManager;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.PhotoLoaderUtils;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.XViewHolder;
import x.dating.track.R;

public class LikesListAdapter extends RecyclerView.Adapter {

    /**
     * Values for type, passed in the constructor and compared in binding, holder setup and click
     * handling.
     */
    public static final int LIST_TYPE_LIKE_ME = 1;
    public static final int LIST_TYPE_MY_LIKE = 2;
    public static final int LIST_TYPE_MATCHED = 3;



    protected LayoutInflater mLayoutInflater;

    protected Context         mContext ;
    /**
     * Held by reference, so removals made here change the same list object the caller passed in.
     */
    protected List<ProfileBean> profilesList;
    protected int  type;

    /**
     * Shared by every row's state listener, which forwards open changes and closeAll requests to
     * it.
     */
    private SlideManager mSlideManager ;
    /**
     * One dialog for all rows; it is shown when delete is tapped and dismissed in the result
     * callbacks.
     */
    private XProgressDialog progressDialog ;

    /**
     * Resource ids are assigned by RInject in the constructor and stay 0 until then.
     */
    @XResource(type = "drawable")
    protected int icGoldBlur;
    @XResource(type = "drawable")
    protected int icListLiked;
    @XResource(type = "drawable")
    protected int icListLikedBlur;
    @XResource(type = "drawable")
    protected int icListLike;
    @XResource(type = "drawable")
    protected int icListLikeBlur;
    @XResource(type = "drawable")
    protected int icListMsg;
    @XResource(type = "drawable")
    protected int icListMsgBlur;

    @XResource
    protected int itemTrackLike;

    /**
     * Computed once in the constructor, so a later change in the user's gold does not affect an
     * adapter that already exists.
     */
    protected boolean isStand ;
    private CUserBean cUserBean ;

    protected int photoSize;

    protected OnItemOperateListener   operateListener;
    protected OnLikedListener likedListener ;
    public void setOperateListener(OnItemOperateListener operateListener) {
        this.operateListener = operateListener;
    }
    public void setLikedListener(OnLikedListener likedListener) {
        this.likedListener = likedListener;
    }

    protected Activity activity;
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public LikesListAdapter(Context context, List<ProfileBean> profilesList, int type){


        this.mContext = context;
        this.profilesList = profilesList;
        this.type = type;

        this.mLayoutInflater = LayoutInflater.from(mContext);
        mSlideManager = new SlideManager();
        progressDialog = new XProgressDialog(context) ;

        cUserBean = XApp.getInstance().getCachedUser();
        // For example, gold 0 on a LIST_TYPE_MATCHED list gives false, because all three
        // conditions must hold.
        isStand = (cUserBean.getGold() == 0 && type == LIST_TYPE_LIKE_ME && UpgradePageM.getInstance().isShowUpgrade("LikesMeFragment") );

        photoSize = XVUtils.getDimensionPixelSize(R.dimen.list_item_photo_size);

        // Runs last and must finish before onCreateViewHolder, which inflates the injected
        // itemTrackLike layout id.
        RInject.getInstance().inject(this);

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = mLayoutInflater.inflate(itemTrackLike, parent, false);
        return new ItemViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ItemViewHolder itemHolder = (ItemViewHolder) holder;

        ProfileBean profileBean = profilesList.get(position);

        // A null entry returns early, so the recycled holder keeps the previous row's views,
        // position and bean.
        if(null == profileBean){
            return;
        }

        // Refreshed on every bind, so click handlers act on the row currently shown rather than
        // the one first bound.
        itemHolder.position = position;
        itemHolder.profileBean = profileBean;

        // Restores this bean's saved open state so a recycled view does not carry another row's
        // swipe position.
        itemHolder.mSlideLayout.setOpen(profileBean.isOpen , false);
        // Replaced on each bind and captures this bean, so state changes are written back to the
        // current row's bean.
        itemHolder.mSlideLayout.setOnStateChangeListener(new SlideLayout.OnStateChangeListener() {
            public void onChange(SlideLayout v , boolean isOpen) {
                profileBean.isOpen = isOpen;
                mSlideManager.onChange(v , isOpen);
            }

            public boolean closeAll(SlideLayout v) {
                return mSlideManager.closeAll(v);
            }
        });


        if(type == LIST_TYPE_LIKE_ME) {
            // Trace: status 1, isStand false and not visible gives !(true || false) || false =
            // false, so the row cannot slide. If the profile is visible, sliding is always
            // enabled.
            boolean enableSlide = (!(profileBean.getStatus() == 1 || (isStand))) || profileBean.isVisible();
            itemHolder.mSlideLayout.setEnable(enableSlide);
        }

        // base info
        setBaseInfo(profileBean, itemHolder.ivAvatar, itemHolder.tvUsername, itemHolder.tvSubject, itemHolder.ivGold);

        // update button status
        if (isStand && !profileBean.isVisible) {
            // Rows hidden behind the upgrade get the blurred liked or like icon, chosen by whether
            // getLikedByMe is above 0.
            itemHolder.btnLike.setImageResource(profileBean.getLikedByMe() > 0 ? icListLikedBlur : icListLikeBlur);
            showMessageBtn(itemHolder.btnMessage, true);
            itemHolder.ivGold.setImageResource(icGoldBlur);
        } else {
            itemHolder.btnLike.setImageResource(profileBean.getLikedByMe() > 0 ? icListLiked : icListLike);
            showMessageBtn(itemHolder.btnMessage, false);
            // Restores the layout's gold drawable captured in init, undoing any blurred icon left
            // by an earlier bind.
            itemHolder.ivGold.setImageDrawable(itemHolder.goldIcon);
        }

        // Reapplied after the gold image is replaced, using the same per-profile rule that
        // setBaseInfo applied.
        AppUtils.setGoldIconVisibility(itemHolder.ivGold, profileBean);

    }


    /**
     * set user base info
     * @param profileBean user data
     * @param ivAvatar     avatar view
     * @param tvUsername  name view
     * @param tvSubject   subject view
     * @param ivGold      gold icon
     */
    protected void setBaseInfo(ProfileBean profileBean, SimpleDraweeView ivAvatar, TextView tvUsername, TextView tvSubject, View ivGold ) {

        // avatar
        PhotoLoaderUtils.setPlaceholder(ivAvatar, profileBean.getGender());

        // Same hidden-row test as onBindViewHolder, so text and icons blur together.
        if (isStand && !profileBean.isVisible) {
            makeBlurAvatar(ivAvatar, photoSize , profileBean.getGender(), profileBean.getMainPhoto());
            tvUsername.setText(AppUtils.makeInfoFilterSpan(profileBean.getName()));
            tvSubject.setText(AppUtils.makeLabelFilterSpan(
                    AppUtils.makeAge(profileBean, true) + ", " +
                            XPickerM.getInstance().getGender().getData(profileBean.getGender())));
        } else {
            PhotoLoaderUtils.setAvatar(ivAvatar, profileBean.getMainPhoto(), photoSize ,photoSize, null);

            tvUsername.setText(profileBean.getName());
            tvSubject.setText(AppUtils.makeAge(profileBean, true) + ", " +
                    XPickerM.getInstance().getGender().getData(profileBean.getGender()));
        }

        // gold icon
        AppUtils.setGoldIconVisibility(ivGold, profileBean);
    }

    protected void showMessageBtn(ImageView btnMessage , boolean isGray) {
        // Sets the image only when btnMessage exists and icListMsg is above 0x7F000000; otherwise
        // the button keeps its layout image.
        if (btnMessage != null && icListMsg > 0x7F000000) {
            btnMessage.setImageResource( isGray ? icListMsgBlur : icListMsg );
        }
    }

    public void makeBlurAvatar(SimpleDraweeView ivAvatar, int photoSize, String gender, String avatarUrl) {
        AppUtils.makeBlurAvatar(ivAvatar, photoSize, gender, avatarUrl);
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return profilesList == null ? 0 : profilesList.size() ;
    }

    public class ItemViewHolder extends XViewHolder {

        public  int position ;
        public ProfileBean profileBean ;


        @XView   public SlideLayout mSlideLayout ;

        @XView    public  SimpleDraweeView ivAvatar ;
        @XView    public TextView tvUsername ;
        @XView    public TextView   tvSubject ;
        @XView    public ImageView  ivGold ;

        @XView    public ImageView  btnLike ;
        @XView    public ImageView  btnMessage ;
        @XView    public TextView   btnDelete;

        private Drawable goldIcon;


        public ItemViewHolder(View itemView) {
            super(itemView);
            init();
        }


        /**
         * Runs from the constructor, once per holder; the labels and like-button visibility depend
         * only on type, which is fixed for the adapter.
         */
        protected void init() {
            if( type == LIST_TYPE_MATCHED ){
                btnDelete.setText(R.string.label_unmatched);
            } else if( type == LIST_TYPE_MY_LIKE ){
                btnDelete.setText(R.string.label_unlike);
            } else if( type == LIST_TYPE_LIKE_ME ){
                btnDelete.setText(R.string.label_delete);
            }

            // The like button is only shown in the Like Me list
            btnLike.setVisibility(type == LIST_TYPE_LIKE_ME ? View.VISIBLE : View.GONE);

            // Normal gold icon from the layout, restored for rows that are not blurred
            goldIcon = ivGold.getDrawable();
        }


        @XClick(ids = { "mRootViewLayout", "btnLike", "btnMessage", "btnDelete" })
        public void onClick(View v) {
            if(XVUtils.isFastClick()) return;

            int viewId = v.getId();
            if( viewId == R.id.mRootViewLayout ){ // open user profile

                if( type == LIST_TYPE_LIKE_ME ){
                    // A hidden row opens billing instead of the profile, and does nothing if no
                    // operateListener is set.
                    if(isStand && ! profileBean.isVisible() ){
                        // show upgrade
                        if( null != operateListener ){
                            operateListener.onOpenBilling();
                        }
                    } else {
                        // Open details page
                        AppUtils.toUserProfile(mContext, profileBean, "like_me");
                    }
                } else {
                    // The other lists open the profile without the "like_me" source argument.
                    AppUtils.toUserProfile(mContext, profileBean);
                }

            } else if( viewId == R.id.btnLike ){
                // Captured because the holder may be rebound before the callback; the icon changes
                // only while profileBean is still this same object.
                final ProfileBean likedBean = profileBean;
                AppUtils.doLikeAction(mContext, likedBean, new OnLikeProfileListener() {
                    @Override
                    public void onLikedSuccess(boolean isLiked, boolean isMatched) {

                        // The icon changes only while this holder still shows the liked profile.
                        if(isLiked){
                            // Like was successful
                            if (profileBean == likedBean) btnLike .setImageResource(icListLiked);
                            if( null != likedListener ){
                                likedListener.onLiked(likedBean, true, isMatched);
                            }
                        } else {
                            // UnLike was successful
                            if (profileBean == likedBean) btnLike.setImageResource(icListLike);
                            if( null != operateListener ){
                                // The unlike path removes nothing, so the count reported is the
                                // unchanged list size.
                                operateListener.onItemOperate(profilesList.size());
                            }
                            if (null != likedListener) {
                                likedListener.onLiked(likedBean, false, false);
                            }
                        }
                    }
                } , activity);

            } else if( viewId == R.id.btnMessage ){
                toChat(profileBean);
            } else if( viewId == R.id.btnDelete ){
                // A spinner is shown for the duration of the request and dismissed in its
                // callback.
                if(progressDialog != null) {
                    progressDialog.show();
                }

                // Closes the swipe before the request, so the row is not left open while the call
                // runs.
                mSlideLayout.close();

                if( type == LIST_TYPE_MATCHED){

                    doUnmatched();

                } else if( type == LIST_TYPE_MY_LIKE || type == LIST_TYPE_LIKE_ME ){

                    final ProfileBean target = profileBean;
                    // The boolean is true only for the likes me list. The profile is captured so
                    // that the one tapped is removed even if the holder is rebound.
                    AppUtils.doDislike(target, (type == LIST_TYPE_LIKE_ME), new OnLikeProfileListener() {
                        @Override
                        public void onLikedSuccess(boolean isLiked, boolean isMatched) {
                            if(progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            // Removes the profile the delete was tapped on, wherever it is now.
                            profilesList.remove(target);
                            // Refreshes the whole list rather than one position, since the bean's
                            // index may have shifted while the request ran.
                            notifyDataSetChanged();

                            if (operateListener != null) {
                                // Reports the count left after removal, for example 0 once the
                                // last row is deleted.
                                operateListener.onItemOperate(profilesList.size());
                            }
                        }
                    });

                }

            } // end if

        }// end onClick


        private void doUnmatched() {

            final ProfileBean target = profileBean;
            // Uses the bean captured at tap time, for the same reason as the dislike path.
            XClient.unmatched(target.getId()).enqueue(new XCallBack<XResp>() {
                @Override
                public void onSuccess(Call<XResp> call, XResp resp) {

                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    // Removes by object, wherever the bean now sits; if it is already gone, the
                    // list is unchanged.
                    profilesList.remove(target);
                    notifyDataSetChanged();

                    if (operateListener != null) {
                        operateListener.onItemOperate(profilesList.size());
                    }

                    // Broadcast the unmatch
                    XEventBus.getInstance().post(new LikeProfileEvent(target.getId(), false, false));

                }

                @Override
                public void onError(XResp resp) {
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    // On failure the row stays in the list; a toast appears only when the response
                    // carries a non-empty message.
                    if(null != resp && !TextUtils.isEmpty(resp.getMessage())){
                        XToast.textToast(resp.getMessage()) ;
                    }
                }
            });

        }

    }



    protected void toChat(ProfileBean profile) {
        AppUtils.toChat(mContext, profile);
    }


    // The operation for deleting
    public interface OnItemOperateListener {
        /**
         * remainCount is the size of profilesList after a removal, or the unchanged size after an
         * unlike.
         */
        void onItemOperate(int remainCount);
        /**
         * Called when a row hidden behind the upgrade is tapped in the likes me list.
         */
        void onOpenBilling();
    }

    public interface OnLikedListener {
        /**
         *
         * Like operation of onclick
         *
         * @param isLiked current isLiked
         * @param isMatched is Matched
         */
        void onLiked( ProfileBean profileBean, boolean isLiked, boolean isMatched);
    }


}
