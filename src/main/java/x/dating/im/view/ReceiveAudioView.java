/*
 * Builds or reuses the list row for a received voice message, showing the sender's avatar, an
 * optional time header and a RecordedView player for the message body. A passed-in row is reused
 * only when it carries a holder tagged with this layout's id; otherwise a fresh row is inflated
 * and tagged.
 */
package x.dating.im.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Date;

import x.dating.api.model.MessageBean;
import x.dating.api.model.ProfileBean;
import x.dating.im.R;
import x.dating.im.audiorecorder.RecordedView;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.PhotoLoaderUtils;
import x.dating.lib.utils.TimeUtils;
import x.dating.lib.utils.XVUtils;

public class ReceiveAudioView {
    /**
     * Injected by RInject in the constructor and also used as the tag key, so a row built from
     * another layout is not taken for this one.
     */
    @XResource
    private int lytAudioMsgReceive;

    private LayoutInflater mInflater;
    private Context context;
    private MessageBean msg;
    private View convertView;

    private ProfileBean userInfo;
    /**
     * Avatar size in pixels, read from the dimen resource when each instance is created.
     */
    private int photoSize =  XVUtils.getDimensionPixelSize(R.dimen.chat_photo_size_mini);

    public ReceiveAudioView(Context context, ProfileBean userInfo, MessageBean msg, View convertView) {
        this.context = context;
        this.msg = msg;
        this.convertView = convertView;
        this.userInfo = userInfo;
        mInflater = LayoutInflater.from(context);
        RInject.getInstance().inject(this);
    }

    /**
     * Every field is rebound on each call, because a reused row may still show an earlier message.
     */
    public View get() {
        ReceiveViewHolder holder;
        int type = lytAudioMsgReceive;
        if (convertView == null || convertView.getTag(type) == null) {
            convertView = mInflater.inflate(type, null);
            holder = new ReceiveAudioView.ReceiveViewHolder(convertView);
            convertView.setTag(type, holder);
        } else {
            holder = (ReceiveViewHolder) convertView.getTag(type);
        }

        // The time header shows only when isShow equals 1; any other value hides it.
        if (msg.getIsShow() == 1) {
            holder.tvSendTime.setVisibility(View.VISIBLE);
        } else {
            holder.tvSendTime.setVisibility(View.GONE);
        }
        PhotoLoaderUtils.setPlaceholder(holder.ivAvatar, userInfo.getGender());
        PhotoLoaderUtils.setAvatar(holder.ivAvatar, userInfo.getMainPhoto(), photoSize, photoSize, null);
        holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.toUserProfile(context, userInfo);
            }
        });

        holder.tvSendTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(new Date(msg.getUpdateAt()))));
        // The body is passed to the player along with the stored duration.
        holder.mAudioView.setPlayUrl(msg.getBody(), msg.getDuring(), true);

        return convertView;
    }

    /**
     * Being an inner class, the holder reads context and userInfo from the ReceiveAudioView that
     * created it, and these stay the same when the row is later reused by another instance.
     */
    class ReceiveViewHolder {
        @XView
        public SimpleDraweeView ivAvatar;
        @XView
        public TextView tvSendTime;
        @XView
        public RecordedView mAudioView;

        public ReceiveViewHolder(View view) {
            XInject.getInstance().inject(this, view);
        }

        @XClick(ids = "ivAvatar")
        public void onClick(View view) {
            // Taps that come too quickly after the previous one are ignored.
            if (XVUtils.isFastClick()) {
                return;
            }
            AppUtils.toUserProfile(context, userInfo);
        }
    }
}
