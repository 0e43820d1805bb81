/*
 * Binds a RecyclerView list of recent conversations; each row shows avatar, name, last message,
 * time and unread count, and a swipe-open slide layout exposes a delete button. Binding runs a
 * fixed sequence of helpers, and later ones overwrite text set by earlier ones. The adapter saves
 * each row's open state on its bean, so recycled rows reopen correctly. Tapping a row opens the
 * chat with a profile built from the conversation. Delete calls the server and, on success,
 * removes the bean from the shared list and reports the remaining count to an optional listener.
 */
package x.dating.im.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Date;
import java.util.List;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.model.ConversationBean;
import x.dating.api.model.ProfileBean;
import x.dating.api.response.XResp;
import x.dating.im.R;
import x.dating.im.xmpp.MessageType;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.slidelayout.SlideLayout;
import x.dating.lib.slidelayout.SlideManager;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.PhotoLoaderUtils;
import x.dating.lib.utils.StringUtils;
import x.dating.lib.utils.TimeUtils;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.XViewHolder;

/**
 * 常规的会话列表适配器
 */
public class ConvAdapter extends RecyclerView.Adapter {

    protected Context mContext;

    protected LayoutInflater mLayoutInflater;

    protected List<ConversationBean> dataList;

    /**
     * Layout id filled in by RInject in the constructor; onCreateViewHolder relies on it being set
     * before the first row is created.
     */
    @XResource
    private int itemConv;

    protected int photoSize;

    /**
     * Coordinates open slide layouts across rows through the state-change callbacks registered in
     * onBindViewHolder.
     */
    private SlideManager mSlideManager;

    private OnItemDelListener mDelListener;

    public interface OnItemDelListener {
        void onItemDel(int count);
    }

    public void setDelListener(OnItemDelListener listener){
        this.mDelListener = listener;
    }

    public ConvAdapter(Context context, List<ConversationBean> dataList) {
        this.mContext = context;
        this.dataList = dataList;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mSlideManager = new SlideManager();
        photoSize = XVUtils.getDimensionPixelSize(R.dimen.list_item_photo_size);
        RInject.getInstance().inject(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(itemConv, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        final ConversationBean item = dataList.get(position);
        holder.item = item;
        holder.position = position;
        showUnreadNum(holder, item);
        showFailedIcon(holder, item);
        showBaseInfo(holder, item);
        showTime(holder, item);
        showMessage(holder, item);
        // Restores the saved open state first, then registers the listener, which writes every
        // change back to the bean. A row scrolled away and rebound therefore keeps its swiped
        // position.
        holder.mSlideLayout.setOpen(item.isOpen(), false);
        holder.mSlideLayout.setOnStateChangeListener(new SlideLayout.OnStateChangeListener() {
            @Override
            public void onChange(SlideLayout slideLayout, boolean open) {
                item.setOpen(open);
                mSlideManager.onChange(slideLayout, open);
            }

            @Override
            public boolean closeAll(SlideLayout slideLayout) {
                return mSlideManager.closeAll(slideLayout);
            }
        });
    }

    class ItemViewHolder extends XViewHolder {

        @XView
        private SimpleDraweeView ivAvatar;
        @XView
        private TextView tvUsername;
        @XView
        private TextView tvMessage;
        @XView
        private TextView tvTime;
        @XView
        private TextView tvCnt;
        @XView
        private ImageView ivFailed;
        @XView
        private SlideLayout mSlideLayout;

        /**
         * Reassigned on every bind, so click handlers read whichever conversation the holder
         * currently shows.
         */
        public ConversationBean item;  // 当前会话对象
        public int position;           // 当前position

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        @XClick(ids = {
                "mRootViewLayout",
                "btnDelete"
        })
        public void onClick(View view) {
            // Rapid repeated taps are dropped before either action runs.
            if (XVUtils.isFastClick()) {
                return;
            }
            int vid = view.getId();
            if(vid == R.id.mRootViewLayout) {
                ProfileBean bean = new ProfileBean();
                // Only id, status, name and main photo are copied into the profile passed to the
                // chat screen. profileId must be numeric text, or parseLong throws
                // NumberFormatException.
                bean.setId(Long.parseLong(item.getProfileId()));
                bean.setStatus(item.getStatus());
                bean.setName(item.getName());
                bean.setMainPhoto(item.getMainPhoto());
                AppUtils.toChat(mContext, bean);
            } else if(vid == R.id.btnDelete){
                doDeleteConversation();
            }
        }

        /**
         * 删除最近会话
         * */
        private void doDeleteConversation() {
            // Captured before the request so the callback removes the conversation that was
            // tapped, even if the holder has since been rebound to another row. Removal is by
            // object, not by position.
            final ConversationBean target = item;
            XClient.deleteConversation(target.getProfileId()).enqueue(new XCallBack<XResp>() {
                @Override
                public void onSuccess(Call<XResp> call, XResp bean) {
                    dataList.remove(target);
                    notifyDataSetChanged();
                    // Reports the list size after removal, e.g. 0 once the last conversation is
                    // gone.
                    if(mDelListener!=null)mDelListener.onItemDel(dataList.size());
                }

                @Override
                public void onError(XResp bean) {
                    // Failures without a server message show nothing.
                    if(bean!=null && !TextUtils.isEmpty(bean.getMessage())) {
                        XToast.textToast(bean.getMessage());
                    }
                }
            });
        }
    }

    private void showUnreadNum(ItemViewHolder holder, ConversationBean item) {
        // The badge is hidden for zero or negative counts, while its text is still updated.
        holder.tvCnt.setVisibility(item.getUnreadMessageCnt() > 0 ? View.VISIBLE : View.GONE);
        holder.tvCnt.setText("" + item.getUnreadMessageCnt());
    }

    private void showFailedIcon(ItemViewHolder holder, ConversationBean item) {
        // Hides the icon whenever the layout has one; the item is not consulted.
        if (holder.ivFailed != null) {
            holder.ivFailed.setVisibility(View.GONE);
        }
    }

    private void showBaseInfo(ItemViewHolder holder, ConversationBean item) {
        if (item == null) {
            return;
        }

        // A missing or non-numeric timestamp, such as "abc", falls back to the current time, so
        // Long.parseLong only gets numeric input.
        String lastTimeStr = item.getLastedMessageTime();
        if (TextUtils.isEmpty(lastTimeStr) || !StringUtils.isNumeric(lastTimeStr)) {
            lastTimeStr = System.currentTimeMillis() + "";
        }
        final Date lastTime = new Date(Long.parseLong(lastTimeStr));
        holder.tvTime.setText(TimeUtils.transformTimeOutSide(lastTime));

        // Raw last-message text; showMessage later replaces it for image and audio messages.
        holder.tvMessage.setText(item.getLastedMessage());

        // username
        holder.tvUsername.setText(item.getName());
        // Status 2 or 3 appends the unavailable label, unless the name already ends with ')'.
        if((item.getStatus()==2 ||
                item.getStatus()==3) &&
                !item.getName().endsWith(")")
        ){
            holder.tvUsername.setText(item.getName()+ XVUtils.getString(R.string.label_unavailable));
        }

        // avatar
        PhotoLoaderUtils.setPlaceholder(holder.ivAvatar, item.getGender());
        setAvatar(holder.ivAvatar, item);
    }

    /**
     * Protected so subclasses can change how avatars load; the image is requested at the square
     * list photo size.
     */
    protected void setAvatar(SimpleDraweeView avatarView, ConversationBean user) {
        String photo = user.getMainPhoto();
        // Only status 1 keeps the photo. Any other status passes an empty path, after the gender
        // placeholder was set by the caller.
        photo = user.getStatus()==1 ? photo : "";
        PhotoLoaderUtils.setAvatar(avatarView, photo, photoSize, photoSize, null);
    }

    private void showTime(ItemViewHolder holder, ConversationBean item) {
        String lastTimeStr = item.getLastedMessageTime();
        if (TextUtils.isEmpty(lastTimeStr) || !StringUtils.isNumeric(lastTimeStr)) {
            lastTimeStr = System.currentTimeMillis() + "";
        }
        // Same fallback as in showBaseInfo. This runs after it and replaces that plain time text
        // with the HTML-parsed version.
        final Date lastTime = new Date(Long.parseLong(lastTimeStr));
        // update time
        if (holder.tvTime != null) {
            // Html.fromHtml with a mode flag exists from Android N; older releases use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.tvTime.setText(Html.fromHtml(TimeUtils.transformTimeOutSide(lastTime), Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.tvTime.setText(
                        Html.fromHtml(TimeUtils.transformTimeOutSide(lastTime))
                );
            }
        }
    }

    private void showMessage(ItemViewHolder holder, ConversationBean item) {
        // Types other than text, image and audio leave the text set by showBaseInfo unchanged.
        if (item.getLastedMessageType().equals(MessageType.TXT.getCode())) {
            holder.tvMessage.setText(item.getLastedMessage());
        } else if (item.getLastedMessageType().equals(MessageType.IMAGE.getCode())) {
            holder.tvMessage.setText(R.string.label_msg_body_img);
        }else if (item.getLastedMessageType().equals(MessageType.AUDIO.getCode())) {
            holder.tvMessage.setText(R.string.label_msg_body_voice);
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }
}
