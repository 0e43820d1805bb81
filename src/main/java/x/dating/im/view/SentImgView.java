/*
 * Builds or recycles the chat row for a photo message sent by the signed-in user. It follows the
 * same holder-reuse and send-state logic as the other sent-message views. It also turns the
 * message body into an image URI, sizes the photo view through MessageUtils and keeps that URI on
 * the holder. A tap on the photo opens a PhotoPreviewDialog with that URI, while resend either
 * posts an EventUpgrade at zero gold or hands the message to the adapter's resend callback.
 */
package x.dating.im.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Date;

import x.dating.api.model.MessageBean;
import x.dating.im.IMService;
import x.dating.im.R;
import x.dating.im.adapter.ChatAdapter;
import x.dating.im.dialog.PhotoPreviewDialog;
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

public class SentImgView {
    private int photoSize = XVUtils.getDimensionPixelSize(R.dimen.chat_photo_size_mini);

    /**
     * Injected by RInject in the constructor; doubles as the layout to inflate and the view-tag
     * key for the holder.
     */
    @XResource
    private int lytImgMsgSend;
    private LayoutInflater mInflater;
    private MessageBean msg;
    private Context context;
    private CUserBean userBean;
    /**
     * The row offered for reuse; replaced in get when it lacks a holder under lytImgMsgSend.
     */
    private View convertView;

    public SentImgView(Context context, MessageBean msg, View view) {
        this.context = context;
        this.msg = msg;
        this.convertView = view;
        mInflater = LayoutInflater.from(context);
        // Snapshot for the avatar and its click; the resend click re-reads the cached user for its
        // gold check.
        userBean = XApp.getInstance().getCachedUser();
        // Must precede get, because lytImgMsgSend is 0 until injected.
        RInject.getInstance().inject(SentImgView.this);
    }

    public View get(final ChatAdapter.MessageChatResend resend) {
        SendViewHolder sendViewHolder;

        int lyt = lytImgMsgSend;
        // A recycled row built for another layout has no holder under this key and is inflated
        // again rather than cast.
        if (convertView != null && convertView.getTag(lyt) != null) {
            sendViewHolder = (SendViewHolder) convertView.getTag(lyt);
        } else {
            convertView = mInflater.inflate(lyt, null);
            sendViewHolder = new SendViewHolder(convertView);
            convertView.setTag(lyt, sendViewHolder);
        }
        // Only 1 shows the timestamp; anything else hides it.
        if (msg.getIsShow() == 1) {
            sendViewHolder.tvSendTime.setVisibility(View.VISIBLE);
        } else {
            sendViewHolder.tvSendTime.setVisibility(View.GONE);
        }
        // Sets the gender placeholder before requesting the main photo at photoSize square.
        PhotoLoaderUtils.setPlaceholder(sendViewHolder.ivAvatar, userBean.getGender());
        PhotoLoaderUtils.setAvatar(sendViewHolder.ivAvatar, userBean.getMainPhoto(), photoSize, photoSize, null);
        sendViewHolder.ivAvatar.setOnClickListener(v -> {
            if (!XVUtils.isFastClick())
                AppUtils.toUserProfile(context, AppUtils.user2profile(userBean));
        });

        // updateAt is taken as epoch milliseconds.
        Date timeSend = new Date(msg.getUpdateAt());
        sendViewHolder.tvSendTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(timeSend)));

        String path = msg.getBody();
        if (msg.getBody().startsWith("/")) {
            path = "file:///" + msg.getBody();
        }
        // When MessageUtils returns null, the photo keeps whatever layout params the recycled row
        // already had.
        LinearLayout.LayoutParams params = MessageUtils.getPhotoLayoutParams(path);
        if (params != null)
            sendViewHolder.ivPhoto.setLayoutParams(params);
        sendViewHolder.ivPhoto.setImageURI(path);
        // Stored so the preview click opens the image of the message currently bound to this row.
        sendViewHolder.imageUri = path;


        // Sent (1) hides both controls. Failed shows resend. Pending (-2) shows the spinner until
        // the reply timeout has elapsed since updateAt, then resend. If the timeout were 30000 ms,
        // 20 s spins and 40 s offers resend.
        if (msg.getSendState() == 1) {
            sendViewHolder.btnResend.setVisibility(View.GONE);
            sendViewHolder.pbProgress.setVisibility(View.GONE);
        } else if (MessageUtils.isSendFailed(msg)) {
            sendViewHolder.btnResend.setVisibility(View.VISIBLE);
            sendViewHolder.pbProgress.setVisibility(View.GONE);
        } else if (-2 == msg.getSendState()) {
            if (Math.abs(System.currentTimeMillis() - msg.getUpdateAt()) <= IMService.getInstance().getReplyTimeout()) {
                sendViewHolder.btnResend.setVisibility(View.GONE);
                sendViewHolder.pbProgress.setVisibility(View.VISIBLE);
            } else {
                sendViewHolder.btnResend.setVisibility(View.VISIBLE);
                sendViewHolder.pbProgress.setVisibility(View.GONE);
            }

        } else {
            sendViewHolder.btnResend.setVisibility(View.GONE);
            sendViewHolder.pbProgress.setVisibility(View.GONE);
        }

        final ChatAdapter.MessageChatResend finalResend = resend;
        final SendViewHolder holder = sendViewHolder;
        sendViewHolder.btnResend.setOnClickListener(view -> {
            // Zero gold posts the upgrade event and skips resending.
            if (XApp.getInstance().getCachedUser().getGold() == 0) {
                XEventBus.getInstance().post(new EventUpgrade());
            } else {
                finalResend.sendMessageAgain(msg, null);
                // Shows the spinner at once; the next bind recalculates controls from the
                // message's state.
                RunOnMainThreadUtils.runOnMainThread(() -> {
                    holder.btnResend.setVisibility(View.GONE);
                    holder.pbProgress.setVisibility(View.VISIBLE);
                });
            }
        });

        // Callers must use the returned view, since it may be a new inflation.
        return convertView;
    }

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
        public SimpleDraweeView ivPhoto;
        /**
         * Written on each bind in get; read by onClick for the preview.
         */
        public String imageUri;

        public SendViewHolder(View view) {
            //初始化所有标注View的成员
            XInject.getInstance().inject(this, view);
        }

        /**
         * XInject routes clicks on both ids here, after the fast-click guard.
         */
        @XClick(ids = {"ivPhoto", "ivAvatar"})
        public void onClick(View v) {
            if (XVUtils.isFastClick())
                return;
            int id = v.getId();
            if (id == R.id.ivAvatar) {
                AppUtils.toUserProfile(context, AppUtils.user2profile(XApp.getInstance().getCachedUser()));
            }else if(id==R.id.ivPhoto){
                // Skips the preview when no URI has been bound yet or the body was empty.
                if(!TextUtils.isEmpty(imageUri)){
                    new PhotoPreviewDialog(context,imageUri).builder().show();
                }
            }
        }
    }
}
