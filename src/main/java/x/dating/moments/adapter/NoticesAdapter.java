/*
 * Shows moment notices as RecyclerView rows with the acting user's avatar, name and gold icon, a
 * comment-or-like message, and the first image of the moment concerned. Tapping the avatar, name
 * or message opens that user's profile. Tapping the image opens DetailsActivity by moment id with
 * extra_is_pull_data set, since a notice carries the moment id rather than a full MomentBean.
 */
package x.dating.moments.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import x.dating.api.model.MomentsNoticeBean;
import x.dating.api.model.PhotoBean;
import x.dating.api.model.ProfileBean;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.route.RouteX;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.PhotoLoaderUtils;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.XViewHolder;
import x.dating.moments.R;

public class NoticesAdapter extends RecyclerView.Adapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;

    /**
     * Held by reference from the caller; getItemCount returns 0 while it is null.
     */
    private List<MomentsNoticeBean> noticesList;

    /**
     * Layout id set by RInject.inject, which runs in onCreateViewHolder before this is read.
     */
    @XResource
    private int itemMomentNotice;

    /**
     * Fixed request size in pixels for both the avatar and the moment image.
     */
    private int photoSize = 300;

    public NoticesAdapter(Context context, List<MomentsNoticeBean> noticesList) {
        this.mContext = context;
        this.noticesList = noticesList;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Must come before inflate, because itemMomentNotice is set only by this injection; it is
        // repeated for each new holder.
        RInject.getInstance().inject(this);
        View view = mLayoutInflater.inflate(itemMomentNotice, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MomentsNoticeBean noticeBean = noticesList.get(position);
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // Saved on the holder so both click handlers use the notice last bound to this row.
        itemHolder.noticeBean = noticeBean;

        ProfileBean profileBean = noticeBean.getProfile();
        if (noticeBean != null && profileBean != null) {
            PhotoLoaderUtils.setPlaceholder(itemHolder.ivAvatar, profileBean.getGender());
            // When the profile is missing, the avatar, name and gold icon are cleared below.
            PhotoLoaderUtils.setAvatar(itemHolder.ivAvatar, profileBean.getMainPhoto(), photoSize, photoSize);

            itemHolder.tvUsername.setText(profileBean.getName());
            AppUtils.setGoldIconVisibility(itemHolder.ivGold, profileBean);
        } else {
            itemHolder.ivAvatar.setImageURI("");
            itemHolder.tvUsername.setText("");
            itemHolder.ivGold.setVisibility(View.GONE);
        }

        // notice type 10 is a comment, anything else a like
        int descResId;
        if (noticeBean.getNoticeType() == 10) {
            descResId = R.string.tips_somebody_comment_moment;
        } else {
            descResId = R.string.tips_somebody_like_moment;
        }
        itemHolder.tvDesc.setText(descResId);

        // Only the first moment image is loaded; otherwise an empty uri is set rather than leaving
        // the view with the previous binding's request.
        if (noticeBean != null && noticeBean.getMomentImagesList() != null
                && !noticeBean.getMomentImagesList().isEmpty()) {
            PhotoLoaderUtils.setAvatar(itemHolder.ivPhoto,
                    noticeBean.getMomentImagesList().get(0).getImageUrl(),
                    photoSize, photoSize);
        } else {
            itemHolder.ivPhoto.setImageURI("");
        }
    }

    @Override
    public int getItemCount() {
        return noticesList == null ? 0 : noticesList.size();
    }

    /**
     * The adapter reads this inner class's private view fields directly, which Java allows from
     * the enclosing class.
     */
    class ItemViewHolder extends XViewHolder {

        public MomentsNoticeBean noticeBean;

        @XView
        private SimpleDraweeView ivPhoto;

        @XView
        private SimpleDraweeView ivAvatar;
        @XView
        private View ivGold;
        @XView
        private TextView tvUsername;
        @XView
        private TextView tvDesc;

        public ItemViewHolder(View view) {
            super(view);
        }

        @XClick(ids = {"ivAvatar", "tvUsername", "tvDesc"})
        public void onAvatarClick(View view) {
            if (XVUtils.isFastClick()) return;
            // The profile is checked again here because the bound notice may lack one.
            if (noticeBean != null && noticeBean.getProfile() != null) {
                AppUtils.toUserProfile(mContext, noticeBean.getProfile());
            }
        }

        @XClick(ids = "ivPhoto")
        public void onMomentsClick(View view) {
            if (XVUtils.isFastClick()) return;
            if (noticeBean != null) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_target_id", noticeBean.getMomentId());
                bundle.putBoolean("extra_is_pull_data", true);
                RouteX.getInstance().make(mContext).
                        build("DetailsActivity").
                        with(bundle).
                        navigation();
            }
        }
    }
}
