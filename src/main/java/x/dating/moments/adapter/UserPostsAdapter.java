/*
 * Shows a user's posts in a RecyclerView as square thumbnails of each moment's first image. When
 * the total post count exceeds three, position 2 uses a separate layout that overlays the number
 * of remaining posts and opens UserPostsActivity for the profile, while every other tile opens
 * DetailsActivity with its own moment. The tile size is computed once in the constructor and
 * applied to each inflated photo view. setTotal must be given the full post count, since the view
 * type and the overlay number use total rather than the list size.
 */
package x.dating.moments.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import x.dating.api.model.MomentBean;
import x.dating.api.model.PhotoBean;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.route.RouteX;
import x.dating.lib.utils.PhotoLoaderUtils;
import x.dating.lib.utils.ScreenUtils;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.XViewHolder;
import x.dating.moments.R;

public class UserPostsAdapter extends RecyclerView.Adapter {

    private Context mContext;
    protected LayoutInflater mLayoutInflater;
    private List<MomentBean> dataList;
    /**
     * Sent as extra_target_id by the more tile; setProfileId can change it after construction.
     */
    private long profileId;
    /**
     * The user's full post count, which can exceed dataList's size; read by getItemViewType and by
     * the more tile's label.
     */
    private int total;

    @XResource
    private int itemUserPost, itemUserPostMore;

    /**
     * A single square LayoutParams object, shared by every photo and count view inflated here.
     */
    private FrameLayout.LayoutParams layoutParams;

    public void setProfileId(long profileId) {
        this.profileId = profileId;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public UserPostsAdapter(Context mContext,
                            List<MomentBean> dataList,
                            long profileId) {
        this.mContext = mContext;
        this.dataList = dataList;
        this.profileId = profileId;
        this.mLayoutInflater = LayoutInflater.from(mContext);

        // Three tiles per row after taking off three margins: a 1080 px screen with a 30 px margin
        // gives (1080 - 90) / 3 = 330 px per side, and integer division drops any remainder.
        int size = (ScreenUtils.getScreenWidth() -
                XVUtils.getDimensionPixelSize(R.dimen.activity_margin_max) * 3) / 3;
        layoutParams = new FrameLayout.LayoutParams(size, size);

        // Runs last, since the injected layout ids are first read in onCreateViewHolder.
        RInject.getInstance().inject(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        if (viewType == ITEM_TYPE_MORE) {
            View view = mLayoutInflater.inflate(itemUserPostMore, parent, false);
            View ivPhoto = view.findViewById(R.id.ivPhoto);
            ivPhoto.setLayoutParams(layoutParams);
            // The count view gets the same square size as the photo beneath it.
            View cntView = view.findViewById(R.id.tvCnt);
            cntView.setLayoutParams(layoutParams);
            return new ItemMoreViewHolder(view);
        } else {
            View view = mLayoutInflater.inflate(itemUserPost, parent, false);
            View ivPhoto = view.findViewById(R.id.ivPhoto);
            ivPhoto.setLayoutParams(layoutParams);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MomentBean bean = dataList.get(position);
        SimpleDraweeView ivPhoto = null;
        // Both holder types get the bean for their click handlers; only the more tile also shows a
        // count.
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            ivPhoto = itemHolder.ivPhoto;
            itemHolder.momentBean = bean;
        } else if (holder instanceof ItemMoreViewHolder) {
            final ItemMoreViewHolder moreHolder = (ItemMoreViewHolder) holder;
            ivPhoto = moreHolder.ivPhoto;
            moreHolder.momentBean = bean;
            // Counts the posts beyond the three visible tiles, capped at 99+: total 10 shows 7,
            // and total 150 shows 99+ because 147 exceeds 99.
            String cnt = total - 3 > 99 ? "99+" : total - 3 + "";
            moreHolder.tvCnt.setText(XVUtils.
                    getString(R.string.label_moments_more, cnt));
        }
        String momentImgUrl = "";
        // Loads the first image's url at 300 by 300, or an empty url when the moment has no
        // images.
        if (bean.getImagesList() != null && !bean.getImagesList().isEmpty()) {
            momentImgUrl = bean.getImagesList().get(0).getImageUrl();
        }
        PhotoLoaderUtils.setAvatar(ivPhoto, momentImgUrl, 300, 300);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    private static final int ITEM_TYPE_MORE = 1;
    private static final int ITEM_TYPE_NORMAL = 2;

    // the third tile turns into a "more" tile when there are more than three posts
    @Override
    public int getItemViewType(int position) {
        if (total > 3 && position == 2) {
            return ITEM_TYPE_MORE;
        }
        return ITEM_TYPE_NORMAL;
    }

    class ItemViewHolder extends XViewHolder {

        public MomentBean momentBean;

        @XView
        private SimpleDraweeView ivPhoto;

        public ItemViewHolder(View view) {
            super(view);
        }

        @XClick(ids = {"mRootViewLayout", "ivPhoto"})
        public void onClick(View view) {
            // Serializes the bound moment under extra_moment_bean for DetailsActivity.
            if (XVUtils.isFastClick()) return;
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_moment_bean", momentBean);
            RouteX.getInstance().make(mContext).
                    build("DetailsActivity").
                    with(bundle).
                    navigation();
        }
    }

    class ItemMoreViewHolder extends XViewHolder {

        public MomentBean momentBean;

        @XView
        private TextView tvCnt;

        @XView
        private SimpleDraweeView ivPhoto;

        public ItemMoreViewHolder(View view) {
            super(view);
        }

        @XClick(ids = {"mRootViewLayout", "ivPhoto", "tvCnt"})
        public void onClick(View view) {
            // Opens the user's full post list with a title built from the bound moment's poster
            // name; the moment itself is not passed.
            if (XVUtils.isFastClick()) return;
            Bundle bundle = new Bundle();
            bundle.putLong("extra_target_id", profileId);
            bundle.putString("extra_page_title",
                    XVUtils.getString(R.string.label_moments_user_posts_title,
                            momentBean.getProfile().getName()));
            RouteX.getInstance().make(mContext).
                    build("UserPostsActivity").
                    with(bundle).
                    navigation();
        }
    }
}
