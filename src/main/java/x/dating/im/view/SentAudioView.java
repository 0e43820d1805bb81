/*
 * Builds or recycles the chat row for a voice message sent by the signed-in user. The constructor
 * stores the message, context and recyclable view, snapshots the cached user and runs RInject to
 * fill the layout id. get then reuses the SendViewHolder tagged on that view or inflates a fresh
 * one. It fills in the time, avatar and playback source, and picks between the resend button and
 * the progress bar from the message's send state. Tapping resend either posts an EventUpgrade when
 * the user has no gold or hands the message back to the adapter's resend callback.
 */
package x.dating.im.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import io.reactivex.functions.Action;

import java.util.Date;

import x.dating.api.model.MessageBean;
import x.dating.im.IMService;
import x.dating.im.R;
import x.dating.im.adapter.ChatAdapter;
import x.dating.im.audiorecorder.RecordedView;
import x.dating.im.event.EventUpgrade;
import x.dating.im.utils.MessageUtils;
import x.dating.lib.app.XApp;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.model.CUserBean;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.PhotoLoaderUtils;
import x.dating.lib.utils.RunOnMainThreadUtils;
import x.dating.lib.utils.TimeUtils;
import x.dating.lib.utils.XVUtils;

public class SentAudioView {
    /**
     * Avatar edge in pixels, passed as both width and height when loading the photo.
     */
    private int photoSize = XVUtils.getDimensionPixelSize(R.dimen.chat_photo_size_mini);
    /**
     * Filled by RInject in the constructor; get uses it as the layout to inflate and as the tag
     * key. A layout id is a resource id, which is what View.setTag(int, Object) requires of a key.
     */
    @XResource
    private int lytAudioMsgSend;
    /**
     * The row offered for reuse; get replaces it when it carries no holder for this layout, and
     * returns whichever view it ends up with.
     */
    private View convertView;
    private LayoutInflater mInflater;
    private MessageBean msg;
    private Context context;
    private CUserBean userBean;


    public SentAudioView(Context context, MessageBean msg, View convertView) {
        this.context = context;
        this.msg = msg;
        this.convertView = convertView;
        this.mInflater = LayoutInflater.from(context);
        // Snapshot used for the avatar and its click; the resend click re-reads the cached user to
        // check gold.
        userBean = XApp.getInstance().getCachedUser();
        // Must run before get, since lytAudioMsgSend stays 0 until injected.
        RInject.getInstance().inject(this);
    }

    public View get(final ChatAdapter.MessageChatResend resend) {
        final SendViewHolder holder;

        int lyt = lytAudioMsgSend;
        // Keying the tag by layout id means a recycled row from another message type has no holder
        // under this key. For example, a row tagged under lytTxtMsgSend returns null here, so it
        // is inflated anew.
        if (convertView != null && convertView.getTag(lyt) != null) {
            holder = (SendViewHolder) convertView.getTag(lyt);
        } else {
            convertView = mInflater.inflate(lyt, null);
            holder = new SendViewHolder(convertView);
            convertView.setTag(lyt, holder);
        }
        // Only the value 1 shows the timestamp; any other value hides it.
        if (msg.getIsShow() == 1) {
            holder.tvSendTime.setVisibility(View.VISIBLE);
        } else {
            holder.tvSendTime.setVisibility(View.GONE);
        }
        // Placeholder goes first so a gender-based image shows until the main photo loads.
        PhotoLoaderUtils.setPlaceholder(holder.ivAvatar, userBean.getGender());
        PhotoLoaderUtils.setAvatar(holder.ivAvatar, userBean.getMainPhoto(), photoSize, photoSize, null);
        holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (XVUtils.isFastClick())
                    return;
                AppUtils.toUserProfile(context, AppUtils.user2profile(userBean));
            }
        });

        // updateAt is read as epoch milliseconds.
        Date timeSend = new Date(msg.getUpdateAt());
        holder.tvSendTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(timeSend)));
        holder.mAudioView.setPlayUrl(msg.getBody(), msg.getDuring(), false);

        // Sent (1) shows neither control. Failed shows resend. Pending (-2) shows the spinner
        // while within the reply timeout, else resend. If getReplyTimeout returned 30000, a row
        // updated 20 s ago spins and one updated 40 s ago offers resend.
        if (msg.getSendState() == 1) {
            holder.btnResend.setVisibility(View.GONE);
            holder.pbProgress.setVisibility(View.GONE);
        } else if (MessageUtils.isSendFailed(msg)) {
            holder.btnResend.setVisibility(View.VISIBLE);
            holder.pbProgress.setVisibility(View.GONE);
        } else if (-2 == msg.getSendState()) {
            if (Math.abs(System.currentTimeMillis() - msg.getUpdateAt()) <= IMService.getInstance().getReplyTimeout()) {
                holder.btnResend.setVisibility(View.GONE);
                holder.pbProgress.setVisibility(View.VISIBLE);
            } else {
                holder.btnResend.setVisibility(View.VISIBLE);
                holder.pbProgress.setVisibility(View.GONE);
            }

        } else {
            holder.btnResend.setVisibility(View.GONE);
            holder.pbProgress.setVisibility(View.GONE);
        }

        final ChatAdapter.MessageChatResend finalResend = resend;
        final SendViewHolder viewHolderSend = holder;
        holder.btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exactly zero gold triggers the upgrade prompt instead of resending.
                if (XApp.getInstance().getCachedUser().getGold() == 0) {
                    XEventBus.getInstance().post(new EventUpgrade());
                } else {
                    finalResend.sendMessageAgain(msg, null);
                    // Swaps resend for the spinner optimistically; the next bind recomputes both
                    // from the message state.
                    RunOnMainThreadUtils.runOnMainThread(new Action() {
                        @Override
                        public void run() {
                            viewHolderSend.btnResend.setVisibility(View.GONE);
                            viewHolderSend.pbProgress.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });

        // Callers must use this returned view, since it may differ from the one passed in.
        return convertView;
    }

    /**
     * Inner class, so the XClick handler can use the outer context.
     */
    class SendViewHolder {
        @XView
        public TextView tvSendTime;
        @XView
        public SimpleDraweeView ivAvatar;
        @XView
        public Button btnResend;
        @XView
        public ProgressBar pbProgress;
        @XView
        public RecordedView mAudioView;

        public SendViewHolder(View view) {
            //初始化所有标注View的成员
            XInject.getInstance().inject(this, view);
        }

        /**
         * XInject routes clicks on ivAvatar here; the profile shown is the cached user read at
         * click time.
         */
        @XClick(ids = "ivAvatar")
        public void onClick(View v) {
            if (XVUtils.isFastClick())
                return;
            int id = v.getId();
            if (id == R.id.ivAvatar) {
                AppUtils.toUserProfile(context, AppUtils.user2profile(XApp.getInstance().getCachedUser()));
            }
        }
    }
}
