/*
 * Binds a list of MomentBean posts to RecyclerView rows showing the poster's avatar, name, age and
 * gender, the first image, the text, the time, and the like and comment counts, and handles each
 * row's taps. Row taps open the detail screen and avatar taps open the poster's profile. The
 * operate buttons like or unlike, delete after a confirm dialog, or open a MoreDialog whose
 * callbacks remove that moment or every moment of a blocked user. Network results from XClient
 * update the shared MomentBean objects and dataList, then notifyDataSetChanged rebinds all rows.
 * setFragmentManager must be called before the more button is used.
 */
package x.dating.moments.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Iterator;
import java.util.List;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.model.MomentBean;
import x.dating.api.model.PhotoBean;
import x.dating.api.model.ProfileBean;
import x.dating.api.response.XResp;
import x.dating.lib.app.XApp;
import x.dating.lib.dialog.XAlertDialog;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.listener.OnReportUserListener;
import x.dating.lib.route.RouteX;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.selector.manager.XPickerM;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.PhotoLoaderUtils;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.XViewHolder;
import x.dating.moments.R;
import x.dating.moments.dialog.MoreDialog;
import x.dating.moments.event.MomentDelEvent;
import x.dating.moments.utils.MomentsUtils;

public class MomentsAdapter extends RecyclerView.Adapter {

    protected Activity mContext;
    protected LayoutInflater mLayoutInflater;
    /**
     * Held by reference from the caller, so removals done by the delete and block callbacks change
     * the caller's list in place.
     */
    protected List<MomentBean> dataList;
    /**
     * Used to show MoreDialog from the more button; it stays null until setFragmentManager is
     * called.
     */
    protected FragmentManager fm;
    protected boolean isShowDel = false;

    /**
     * Row layout id, set by the RInject.inject call in the constructor and inflated in
     * onCreateViewHolder.
     */
    @XResource
    protected int itemMoment;

    protected int photoSize;

    @XResource(type = "drawable")
    protected int icListLike, icListLiked;

    /**
     * Built once from icListLike and icListLiked with bounds set, because setCompoundDrawables
     * draws nothing for a drawable without bounds.
     */
    protected Drawable voteNormal, voteActivity;

    protected long ownId;

    public MomentsAdapter(Activity mContext,
                          List<MomentBean> dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
        this.mLayoutInflater = LayoutInflater.from(mContext);

        photoSize = XVUtils.
                getDimensionPixelSize(R.dimen.moment_list_item_photo_size);
        // Must run before the getDrawable calls below, which read the injected icListLike and
        // icListLiked ids.
        RInject.getInstance().inject(this);

        voteNormal = XVUtils.getDrawable(icListLike);
        voteNormal.setBounds(0, 0, voteNormal.getMinimumWidth(),
                voteNormal.getMinimumHeight());

        voteActivity = XVUtils.getDrawable(icListLiked);
        voteActivity.setBounds(0, 0, voteActivity.getMinimumWidth(),
                voteActivity.getMinimumHeight());

        ownId = XApp.getInstance().getCachedUser().getId();
    }

    public void setFragmentManager(FragmentManager fm) {
        this.fm = fm;
    }

    public void setShowDel(boolean isShowDel) {
        this.isShowDel = isShowDel;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = mLayoutInflater.inflate(itemMoment, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The bean and position are stored on the holder so its click handlers act on the moment
        // last bound to this row.
        MomentBean bean = dataList.get(position);
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        itemHolder.momentBean = bean;
        itemHolder.position = position;

        ProfileBean userBean = bean.getProfile();
        List<PhotoBean> photoList = bean.getImagesList();

        // Only the first image is shown; with no images the url stays empty and the photo view is
        // hidden.
        String momentImgUrl = "";
        if (photoList != null && !bean.getImagesList().isEmpty()) {
            momentImgUrl = bean.getImagesList().get(0).getImageUrl();
        }
        PhotoLoaderUtils.setAvatar(itemHolder.ivPhoto, momentImgUrl, 500, 500);
        itemHolder.ivPhoto.setVisibility(TextUtils.isEmpty(momentImgUrl) ? View.GONE : View.VISIBLE);

        // Both branches write the text, so a recycled row never keeps a previous moment's content.
        if (!TextUtils.isEmpty(bean.getContent())) {
            itemHolder.tvDesc.setText(bean.getContent());
        } else {
            itemHolder.tvDesc.setText("");
        }

        PhotoLoaderUtils.setPlaceholder(itemHolder.ivAvatar, userBean.getGender());
        PhotoLoaderUtils.setAvatar(itemHolder.ivAvatar, userBean.getMainPhoto(), photoSize, photoSize, null);

        AppUtils.setGoldIconVisibility(itemHolder.ivGold, userBean);

        itemHolder.tvUsername.setText(userBean.getName());
        itemHolder.tvSubject.setText(AppUtils.makeAge(userBean, true) + " • " +
                XPickerM.getInstance().getGender().getData(userBean.getGender()));
        itemHolder.tvTime.setText(MomentsUtils.getFormatTimeStr(bean.getCreateAt()));

        // Any positive voted value counts as liked and picks the filled icon; a vote total of 0
        // shows no number rather than "0".
        boolean isVoted = bean.getVoted() > 0;
        int totalVotes = bean.getTotalVotes();
        itemHolder.btnLike.setText(totalVotes > 0 ? totalVotes + "" : "");
        itemHolder.btnLike.setCompoundDrawables(isVoted ? voteActivity : voteNormal,
                null, null, null);

        int cmtCnt = bean.getTotalComments();
        itemHolder.btnComments.setText(cmtCnt > 0 ? cmtCnt + "" : "");

        // Called last, so a subclass can change per-row views after the common binding.
        setAppUnique(itemHolder, position, bean);
    }

    /**
     * The default shows vMask only on the final row: with 5 items, positions 0 to 3 get GONE and
     * position 4 gets VISIBLE.
     */
    protected void setAppUnique(
            RecyclerView.ViewHolder holder,
            int position,
            final MomentBean bean) {
        ((ItemViewHolder) holder).vMask.setVisibility(position < getItemCount() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Empty in this class; doLike calls it after a successful like with the bean already marked
     * voted, so a subclass can react to the like.
     */
    protected void doRateWhenLike(MomentBean momentBean) {
    }

    /**
     * Holds one row's views in its XView fields and receives the row's click events as well as
     * MoreDialog's operate and block-user callbacks.
     */
    public class ItemViewHolder extends XViewHolder
            implements MoreDialog.OnOperateListener,
            OnReportUserListener {

        /**
         * Reset on every bind; the request methods copy it into a local first, so their callbacks
         * update the moment that was tapped even if the row is rebound meanwhile.
         */
        public MomentBean momentBean;
        public int position;
        // The moment whose MoreDialog was opened, which delSuccess removes.
        private MomentBean moreBean;

        @XView
        public View btnMore;
        @XView
        public View vMask;

        @XView
        public TextView btnLike;
        @XView
        public View btnDelete;
        @XView
        public TextView btnComments;

        @XView
        public SimpleDraweeView ivPhoto;

        @XView
        public SimpleDraweeView ivAvatar;
        @XView
        public View ivGold;
        @XView
        public TextView tvUsername;
        @XView
        public TextView tvSubject;
        @XView
        public TextView tvTime;
        @XView
        public TextView tvRegion;
        @XView
        public TextView tvDesc;

        public ItemViewHolder(View view) {
            super(view);
        }

        /**
         * The row root and the comments button both open DetailsActivity with the whole bean
         * serialized under extra_moment_bean.
         */
        @XClick(ids = {"lnlRootView", "btnComments"})
        public void onClick(View view) {
            if (XVUtils.isFastClick()) return;
            if (momentBean != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra_moment_bean", momentBean);
                RouteX.getInstance().make(mContext).
                        build("DetailsActivity").
                        with(bundle).
                        navigation();
            }
        }

        @XClick(ids = {"ivAvatar", "tvUsername", "ivGold", "tvRegion"})
        public void onAvatarClick(View view) {
            if (XVUtils.isFastClick()) return;
            if (momentBean != null) {
                AppUtils.toUserProfile(mContext, momentBean.getProfile());
            }
        }

        /**
         * One handler for the three operate buttons, told apart by view id.
         */
        @XClick(ids = {"btnMore", "btnDelete", "btnLike"})
        public void onOperateClick(View view) {
            if (XVUtils.isFastClick()) return;
            if (momentBean != null) {
                int id = view.getId();
                if (id == R.id.btnMore) {
                    moreBean = momentBean;
                    Bundle bundle = new Bundle();
                    // The poster id is a string and goes through Long.parseLong, so a non-numeric
                    // value throws NumberFormatException.
                    bundle.putLong("extra_user_id", Long.parseLong(momentBean.getProfileId()));
                    bundle.putString("extra_username", momentBean.getProfile().getName());
                    bundle.putString("extra_target_id", momentBean.getId());

                    MoreDialog moreDialog = MoreDialog.newInstance(bundle);
                    moreDialog.setCallback(this);
                    moreDialog.setReportUserListener(this);
                    // Uses fm, so setFragmentManager must have been called before this tap.
                    moreDialog.show(fm, "MoreDialog");
                } else if (id == R.id.btnDelete) {
                    // The delete request is sent only from the positive button; the cancel button
                    // and an outside touch just close the dialog.
                    final XAlertDialog delDialog = new XAlertDialog(mContext);
                    delDialog.builder()
                            .setCanceledOnTouchOutside(true)
                            .setMsg(R.string.delete_moment_dialog_title)
                            .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    delDialog.dismiss();
                                }
                            }).setPositiveButton(R.string.label_delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            doHttpDelete();
                            delDialog.dismiss();
                        }
                    }).show();
                } else if (id == R.id.btnLike) {
                    // A liked moment is unliked on every tap; a new like is skipped while an
                    // earlier like request is still pending.
                    if (momentBean.getVoted() > 0) {
                        doRevote();
                    } else {
                        if (!isDoingLike) {
                            doLike();
                        }
                    }
                }
            }
        }

        /**
         * On success the bean is removed from dataList by equals, all rows are rebound, and a
         * MomentDelEvent with its id is posted on XEventBus; on error the server message is shown
         * only when one is present.
         */
        private void doHttpDelete() {
            final MomentBean bean = momentBean;
            XClient.deleteMoment(bean.getId())
                    .enqueue(new XCallBack<XResp>() {
                        @Override
                        public void onSuccess(Call<XResp> call, XResp response) {
                            dataList.remove(bean);
                            notifyDataSetChanged();
                            XEventBus.getInstance().post(new MomentDelEvent(bean.getId()));
                        }

                        @Override
                        public void onError(XResp error) {
                            if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                                XToast.textToast(error.getMessage());
                            }
                        }
                    });
        }

        /**
         * Unlike lowers the count by one, so 3 becomes 2 and 1 becomes 0, which shows as blank
         * text. The bean is updated as well, so the notifyDataSetChanged rebind draws the same
         * state.
         */
        private void doRevote() {
            final MomentBean bean = momentBean;
            XClient.revokeMoment(bean.getId())
                    .enqueue(new XCallBack<XResp>() {
                        @Override
                        public void onSuccess(Call<XResp> call, XResp response) {
                            //取消点赞成功
                            int cnt = bean.getTotalVotes() - 1;
                            btnLike.setText(cnt > 0 ? cnt + "" : "");
                            btnLike.setCompoundDrawables(voteNormal, null, null, null);

                            bean.setVoted(0);
                            bean.setTotalVotes(cnt);

                            notifyDataSetChanged();
                        }

                        @Override
                        public void onError(XResp error) {
                            if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                                XToast.textToast(error.getMessage());
                            }
                        }
                    });
        }

        /**
         * Set from the start of doLike until either callback runs, so repeated taps do not send
         * duplicate like requests.
         */
        private boolean isDoingLike = false;

        /**
         * Sends voteMoment with the moment id and the poster id. On success the count goes up by
         * one (0 shows "1"), voted becomes 1, doRateWhenLike runs and every row is rebound.
         */
        protected void doLike() {
            isDoingLike = true;
            final MomentBean bean = momentBean;
            XClient.voteMoment(bean.getId(), bean.getProfileId())
                    .enqueue(new XCallBack<XResp>() {
                        @Override
                        public void onSuccess(Call<XResp> call, XResp response) {
                            isDoingLike = false;
                            //点赞成功
                            int cnt = bean.getTotalVotes() + 1;

                            btnLike.setText(cnt > 0 ? cnt + "" : "");
                            btnLike.setCompoundDrawables(voteActivity, null, null, null);

                            bean.setVoted(1);
                            bean.setTotalVotes(cnt);

                            doRateWhenLike(bean);

                            notifyDataSetChanged();
                        }

                        @Override
                        public void onError(XResp error) {
                            isDoingLike = false;
                            if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                                XToast.textToast(error.getMessage());
                            }
                        }
                    });
        }

        @Override
        public void delSuccess() {
            // MoreDialog callback that removes the dialog's moment from dataList.
            dataList.remove(moreBean);
            notifyDataSetChanged();
        }

        @Override
        public void beginBlockUser() {
        }

        /**
         * Removes every moment whose poster id matches the current row's poster, using
         * Iterator.remove so the list can change during the loop without
         * ConcurrentModificationException, then rebinds. A null or empty list is left alone.
         */
        @Override
        public void blockUserSuccessful() {
            if (dataList != null && !dataList.isEmpty()) {
                Iterator<MomentBean> iterator = dataList.iterator();
                while (iterator.hasNext()) {
                    MomentBean _bean = iterator.next();
                    if (_bean.getProfile().getId() == momentBean.getProfile().getId()) {
                        iterator.remove();
                    }
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public void blockUserFailed() {
        }
    }
}
