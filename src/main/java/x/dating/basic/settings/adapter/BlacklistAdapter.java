/*
 * Shows the user's blocked accounts as rows that slide sideways to reveal actions, and lets the
 * user unblock them one at a time. Each bind copies a BlockUserBean into an ItemViewHolder and
 * records the row's position and slide state. A tap on the row opens that user's profile. A tap on
 * the delete or unblock button calls the unblock request. When it succeeds, the entry is removed
 * from the shared list, the listener gets the remaining count, and a BlockChangedEvent is posted.
 * SlideManager is shared across all rows and coordinates which slide layout is open.
 */
package x.dating.basic.settings.adapter;

import android.content.Context;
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
import x.dating.api.response.GetBlockUsersRes;
import x.dating.api.response.XResp;
import x.dating.basic.R;
import x.dating.lib.dialog.XProgressDialog;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.BlockChangedEvent;
import x.dating.lib.selector.manager.XPickerM;
import x.dating.lib.slidelayout.SlideLayout;
import x.dating.lib.slidelayout.SlideManager;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.PhotoLoaderUtils;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.XViewHolder;

public class BlacklistAdapter extends RecyclerView.Adapter {

    protected LayoutInflater mLayoutInflater;

    /**
     * Layout id for one row, filled in by RInject at the end of the constructor and inflated by
     * onCreateViewHolder.
     */
    @XResource
    protected int itemBlacklist;

    /**
     * Held by the same reference the caller passed in, so the removal after a successful unblock
     * also shrinks the caller's list.
     */
    protected List<GetBlockUsersRes.BlockUserBean> profilesList;
    private Context mContext;

    /**
     * One instance shared by every row, so opening a row's slide layout can close the others
     * through closeAll.
     */
    private SlideManager mSlideManager;
    /**
     * Read at bind time, so a change through setCanSlide affects only rows bound afterwards.
     */
    private boolean canSlide = true;

    private XProgressDialog progressDialog;
    /**
     * Pixel size used as both width and height when the avatar image is requested.
     */
    protected int photoSize = 0;

    public BlacklistAdapter(Context context, List<GetBlockUsersRes.BlockUserBean> profiles) {
        this.mContext = context;
        this.profilesList = profiles;

        mLayoutInflater = LayoutInflater.from(context);
        mSlideManager = new SlideManager();
        progressDialog = new XProgressDialog(context);
        photoSize = XVUtils.getDimensionPixelSize(R.dimen.list_item_photo_size);

        RInject.getInstance().inject(this);
    }

    public interface OnItemOperateListener {
        /**
         * size is the list length after the removal, so 0 means the last blocked user was
         * unblocked.
         */
        void onItemUnblock(int size);
    }
    private OnItemOperateListener mListener;

    public void setListener(OnItemOperateListener listener) {
        this.mListener = listener;
    }

    public void setCanSlide(boolean enable){
        canSlide = enable;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mLayoutInflater.inflate(itemBlacklist, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        final GetBlockUsersRes.BlockUserBean profileBean = profilesList.get(position);
        if (null == profileBean) return;

        // Stored so the click handlers in ItemViewHolder know which list entry their row shows.
        viewHolder.position = position;

        viewHolder.mSlideLayout.setEnable(canSlide);
        // Restores the slide state from the bean without animation, since recycled holders may
        // carry another row's state and the bean's isOpen is what survives rebinding.
        viewHolder.mSlideLayout.setOpen(profileBean.isOpen,false);
        // Replaced on every bind so the callback writes isOpen into the bean currently shown, not
        // a bean from an earlier bind of this holder.
        viewHolder.mSlideLayout.setOnStateChangeListener(new SlideLayout.OnStateChangeListener() {
            @Override
            public void onChange(SlideLayout menu, boolean isOpen) {
                profileBean.isOpen = isOpen;
                mSlideManager.onChange(menu,isOpen);
            }

            @Override
            public boolean closeAll(SlideLayout except) {
                return mSlideManager.closeAll(except);
            }
        });

        PhotoLoaderUtils.setPlaceholder(viewHolder.ivAvatar, profileBean.getGender());
        PhotoLoaderUtils.setAvatar(viewHolder.ivAvatar, profileBean.getMainPhoto(),
                photoSize, photoSize, null);

        AppUtils.setGoldIconVisibility(viewHolder.ivGold, profileBean);
        viewHolder.tvUsername.setText(profileBean.getName());
        // Subtitle is the age text, a bullet separator, then the gender label looked up from the
        // bean's gender value.
        viewHolder.tvSubject.setText(AppUtils.makeAge(profileBean, true) + " • "
                + XPickerM.getInstance().getGender().getData(profileBean.getGender()));
    }

    @Override
    public int getItemCount() {
        // A null list is treated as an empty one.
        return null == profilesList ? 0 : profilesList.size();
    }

    public class ItemViewHolder extends XViewHolder {
        @XView
        public SimpleDraweeView ivAvatar;

        @XView
        public ImageView ivGold;

        @XView
        public TextView tvUsername;

        @XView
        public TextView tvSubject;

        @XView
        public SlideLayout mSlideLayout;

        public int position;

        public ItemViewHolder(View view) {
            super(view);
        }

        @XClick(ids = {"mRootViewLayout"})
        public void onRootViewClick(View view) {
            if (XVUtils.isFastClick()) return;
            // Reads the entry at the position stored during the last bind.
            AppUtils.toUserProfile(mContext, profilesList.get(position));
        }

        @XClick(ids = {"btnDelete", "btnUnblock"})
        public void onClick(View view) {
            if (XVUtils.isFastClick()) return;
            doDelete();
        }

        /**
         * Shows progress and closes the open slide before the request, then on success removes the
         * row and notifies everyone interested. On an error the row stays.
         */
        protected void doDelete() {
            if (null != progressDialog){
                progressDialog.show();
            }

            if (null != mSlideLayout) {
                mSlideLayout.close();
            }

            // The id is captured before the asynchronous call so the posted event still names the
            // unblocked user.
            final long userId = profilesList.get(position).getId();
            XClient.unblock(userId).enqueue(new XCallBack<XResp>() {
                @Override
                public void onSuccess(Call<XResp> call, XResp xResp) {
                    if (null != progressDialog) {
                        progressDialog.dismiss();
                    }

                    profilesList.remove(position);
                    notifyItemRemoved(position);
                    // Rebinds the rows from the removed index onward so each holder stores its
                    // shifted position; for example, removing index 2 from 5 entries leaves 4, and
                    // the former index 3 rebinds as 2.
                    notifyItemRangeChanged(position, profilesList.size());

                    if (null != mListener) {
                        mListener.onItemUnblock(profilesList.size());
                    }

                    // The false flag marks the user as no longer blocked for subscribers
                    // elsewhere.
                    XEventBus.getInstance().post(new BlockChangedEvent(userId, false));
                }

                @Override
                public void onError(XResp response) {
                    if (null != progressDialog) {
                        progressDialog.dismiss();
                    }

                    // An error with code 20000 shows no toast; any other code shows the server's
                    // message.
                    if (20000L != response.getCode()) {
                        XToast.textToast(response.getMessage());
                    }
                }
            });
        }
    }
}
