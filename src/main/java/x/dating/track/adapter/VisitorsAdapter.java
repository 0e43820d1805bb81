/*
 * Binds a list of visitor records into swipeable rows and handles the profile, message and delete
 * actions for each row. The constructor reads the cached user once to fix isGold. Each row is then
 * drawn one of two ways, depending on isGold or the visitor's own visibility flag: open rows show
 * the name, age and a highlighted visit count, while hidden rows get filtered text, the blurred
 * message icon and a slide layout that is disabled. One SlideManager is shared by all rows, and
 * each bean keeps its own open state so that recycled views can restore it. A delete asks for
 * confirmation and calls the server, then removes the bean from the shared list and reports the
 * new size.
 */
package x.dating.track.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import x.dating.api.response.GetVisitorsRes;
import x.dating.api.response.XResp;
import x.dating.lib.app.XApp;
import x.dating.lib.dialog.XAlertDialog;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.model.CUserBean;
import x.dating.lib.route.UpgradePageM;
import x.dating.lib.slidelayout.SlideLayout;
import x.dating.lib.slidelayout.SlideManager;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.PhotoLoaderUtils;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.XViewHolder;
import x.dating.track.R;

public class VisitorsAdapter extends RecyclerView.Adapter {

    /**
     * These fields carry RInject annotations, and the constructor runs RInject last.
     * onViewHolderBind applies the two icons only when their value is above 0x7F000000; otherwise
     * the button keeps whatever image it already had.
     */
    @XResource(type = "drawable")
    private int icListMsg;
    @XResource(type = "drawable")
    private int icListMsgBlur;
    /**
     * This is the row layout id that onCreateViewHolder inflates for every row.
     */
    @XResource
    protected int itemVisitor;

    protected Context mContext;
    protected List<GetVisitorsRes.VisitorBean> dataList;
    protected LayoutInflater mLayoutInflater;
    protected int photoSize;
    protected boolean isGold;
    protected CUserBean cUserBean;

    private SlideManager mSlideManager;

    protected OnItemOperateListener operateListener;

    /**
     * onItemOperate receives the number of rows left after a successful delete. onOpenBilling
     * fires when a row hidden from this user is tapped.
     */
    public interface OnItemOperateListener {
        void onItemOperate(int count);

        void onOpenBilling();
    }

    public void setOperateListener(OnItemOperateListener operateListener) {
        this.operateListener = operateListener;
    }

    public VisitorsAdapter(Context context, List<GetVisitorsRes.VisitorBean> dataList) {
        this.mContext = context;
        this.dataList = dataList;
        mLayoutInflater = LayoutInflater.from(mContext);
        photoSize = XVUtils.getDimensionPixelSize(R.dimen.list_item_photo_size);
        cUserBean = XApp.getInstance().getCachedUser();
        // Users who would see the upgrade page are treated as non-gold unless they actually are gold
        isGold = !(cUserBean.getIsAndroidSignWithGold() == 0 && UpgradePageM.getInstance().isShowUpgrade("VisitorsActivity"))
                || cUserBean.getGold() == 1;

        // The constructor creates this single manager, and every row's slide listener reports to
        // it, so one row can close the others.
        mSlideManager = new SlideManager();
        RInject.getInstance().inject(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false lets the RecyclerView attach the row itself instead of the inflater adding
        // it to the parent.
        return makeViewHolder(mLayoutInflater.inflate(itemVisitor, parent, false));
    }

    /**
     * This hook lets a subclass return its own holder type; onBindViewHolder casts every holder to
     * ItemViewHolder.
     */
    protected ItemViewHolder makeViewHolder(View itemView) {
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onViewHolderBind((ItemViewHolder) holder, position);
    }

    protected void onViewHolderBind(ItemViewHolder viewHolder, int position) {
        final GetVisitorsRes.VisitorBean bean = dataList.get(position);
        // A null entry returns early, so a recycled holder keeps the content of the row it showed
        // before.
        if (bean == null) return;
        // The click handlers read the bean from these fields, so the fields must be refreshed on
        // every bind.
        viewHolder.profileBean = bean;
        viewHolder.position = position;
        setBaseInfo(viewHolder.ivAvatar, viewHolder.tvUsername, viewHolder.tvCnt, bean);
        // The non-short-circuit | always calls isVisible(). A row takes the blurred icon only when
        // the user is not gold and the visitor is not visible.
        if (!(isGold | bean.isVisible())) {
            if (viewHolder.btnMessage != null) {
                if (icListMsgBlur > 0x7F000000)
                    viewHolder.btnMessage.setImageResource(icListMsgBlur);
            }
        } else {
            if (viewHolder.btnMessage != null) {
                if (icListMsg > 0x7F000000)
                    viewHolder.btnMessage.setImageResource(icListMsg);
            }
        }
        // Only rows the user may see can slide open to reveal the delete button.
        viewHolder.mSlideLayout.setEnable((isGold | bean.isVisible()));
        // This reapplies the open state stored on the bean, so a recycled view matches its row
        // rather than the row it showed before.
        viewHolder.mSlideLayout.setOpen(bean.isOpen, false);
        viewHolder.mSlideLayout.setOnStateChangeListener(new SlideLayout.OnStateChangeListener() {
            @Override
            public void onChange(SlideLayout layout, boolean isOpen) {
                // Writing the state back to the bean is what lets the next bind restore it.
                bean.isOpen = isOpen;
                mSlideManager.onChange(layout, isOpen);
            }

            @Override
            public boolean closeAll(SlideLayout layout) {
                return mSlideManager.closeAll(layout);
            }
        });
    }

    /**
     * View fields are bound through the XView annotations. profileBean and position are
     * overwritten on each bind.
     */
    public class ItemViewHolder extends XViewHolder {

        @XView
        public SimpleDraweeView ivAvatar;
        @XView
        public TextView tvUsername;
        @XView
        public TextView tvCnt;
        @XView
        public ImageView btnMessage;
        @XView
        private SlideLayout mSlideLayout;

        public GetVisitorsRes.VisitorBean profileBean;
        public int position;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * A visible row opens the profile with the "viewed_me" source. Otherwise billing is
         * requested from the listener, if one is set.
         */
        @XClick(ids = {"mRootViewLayout"})
        public void onClick(View view) {
            // isFastClick returns early to drop repeated taps.
            if (XVUtils.isFastClick()) return;
            if (isGold | profileBean.isVisible()) {
                AppUtils.toUserProfile(mContext, profileBean, "viewed_me");
            } else {
                if (operateListener != null)
                    operateListener.onOpenBilling();
            }
        }

        @XClick(ids = {"btnMessage"})
        public void onMsgClick(View view) {
            if (XVUtils.isFastClick()) return;
            toChat(profileBean);
        }

        @XClick(ids = {"btnDelete"})
        public void onDelClick(View view) {
            if (XVUtils.isFastClick()) return;
            // The row closes before the confirmation dialog opens, so it does not stay slid open
            // behind the dialog.
            mSlideLayout.close();

            final XAlertDialog confirmDialog = new XAlertDialog(mContext);
            confirmDialog.builder()
                    .setCanceledOnTouchOutside(true)
                    .setMsg(R.string.delete_visitor_dialog_title)
                    .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.label_delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doDelete();
                            confirmDialog.dismiss();
                        }
                    }).show();
        }

        protected void doDelete() {
            // The bean is captured now because the holder may be rebound to another row before the
            // server replies.
            final GetVisitorsRes.VisitorBean target = profileBean;
            XClient.delVisitor(target.getId())
                    .enqueue(new XCallBack<XResp>() {
                        @Override
                        public void onSuccess(Call<XResp> call, XResp response) {
                            // The bean is removed by reference and then the whole list is
                            // refreshed, since positions after it shift. For example, deleting one
                            // of 3 visitors reports 2.
                            dataList.remove(target);
                            notifyDataSetChanged();
                            if (operateListener != null) operateListener.onItemOperate(dataList.size());
                        }

                        @Override
                        public void onError(XResp error) {
                            // A failure shows a toast only when the error carries a non-empty
                            // message; otherwise it is silent.
                            if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                                XToast.textToast(error.getMessage());
                            }
                        }
                    });
        }
    }

    protected void setBaseInfo(SimpleDraweeView avatar, TextView tvNickname, TextView tvCount,
                               final GetVisitorsRes.VisitorBean bean) {
        PhotoLoaderUtils.setPlaceholder(avatar, bean.getGender());

        if (isGold | bean.isVisible()) {
            if (showAvatar(bean)) {
                PhotoLoaderUtils.setAvatar(avatar, bean.getMainPhoto(), photoSize, photoSize, null);
            }
            tvNickname.setText(bean.getName() + ", " + AppUtils.makeAge(bean, true));
            // The displayed count is capped: 42 shows "42", and 150 shows "99+". The plural form
            // is still chosen from the real value, 150.
            String count = bean.getVisitedCount() <= 99 ? ("" + bean.getVisitedCount()) : "99+";
            String oldStr = XVUtils.getQuantityString(R.plurals.label_visited_cnt, bean.getVisitedCount(), count);
            SpannableString spanStr = new SpannableString(oldStr);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(XVUtils.getColor(R.color.colorPrimary));
            // Only the first occurrence of the count text inside the formatted string is colored.
            int start = oldStr.indexOf(count);
            spanStr.setSpan(colorSpan, start, start + count.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tvCount.setText(spanStr);
        } else {
            if (showAvatar(bean)) {
                makeBlurAvatar(avatar, photoSize, bean.getGender(), bean.getMainPhoto());
            }
            // Hidden rows wrap both texts in filter spans and get no color span.
            tvNickname.setText(AppUtils.makeInfoFilterSpan(bean.getName() + ", " + AppUtils.makeAge(bean, true)));
            String count = bean.getVisitedCount() <= 99 ? ("" + bean.getVisitedCount()) : "99+";
            String oldStr = XVUtils.getQuantityString(R.plurals.label_visited_cnt, bean.getVisitedCount(), count);
            tvCount.setText(AppUtils.makeLabelFilterSpan(oldStr));
        }
    }

    /**
     * This overridable hook delegates to AppUtils, so a subclass can blur the avatar differently.
     */
    protected void makeBlurAvatar(SimpleDraweeView ivAvatar, int photoSize, String gender, String mainPhoto) {
        AppUtils.makeBlurAvatar(ivAvatar, photoSize, gender, mainPhoto);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return null == dataList ? 0 : dataList.size();
    }

    protected void toChat(ProfileBean profileBean) {
        AppUtils.toChat(mContext, profileBean);
    }

    /**
     * Because this returns false, setBaseInfo leaves only the gender placeholder on the avatar
     * unless a subclass overrides it.
     */
    protected boolean showAvatar(GetVisitorsRes.VisitorBean bean) {
        return false;
    }
}
