/*
 * Builds or reuses the list row for a received image message: the sender's avatar, an optional
 * time header and the picture itself, which opens in a preview dialog when tapped. A passed-in row
 * is reused only when it carries a holder tagged with this layout's id. The image URI is worked
 * out from the body, sized by MessageUtils and stored on the holder for the click handler.
 */
package x.dating.im.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Date;

import x.dating.api.model.MessageBean;
import x.dating.api.model.ProfileBean;
import x.dating.im.R;
import x.dating.im.dialog.PhotoPreviewDialog;
import x.dating.im.utils.MessageUtils;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.PhotoLoaderUtils;
import x.dating.lib.utils.TimeUtils;
import x.dating.lib.utils.XVUtils;

public class ReceiveImgView {
    /**
     * Injected by RInject in the constructor and also used as the tag key for the holder.
     */
    @XResource
    private int lytImgMsgReceive;

    private LayoutInflater mInflater;
    private Context context;
    private MessageBean msg;
    private View convertView;

    private ProfileBean userInfo;
    /**
     * Avatar size in pixels, read from the dimen resource when each instance is created.
     */
    private int photoSize =  XVUtils.getDimensionPixelSize(R.dimen.chat_photo_size_mini);

    public ReceiveImgView(Context context, ProfileBean userInfo, MessageBean msg, View convertView) {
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
        ReceiveImgView.ReceiveViewHolder holder;
        int type = lytImgMsgReceive;
        if (convertView == null || convertView.getTag(type) == null) {
            convertView = mInflater.inflate(lytImgMsgReceive, null);
            holder = new ReceiveImgView.ReceiveViewHolder(convertView);
            convertView.setTag(type, holder);
        } else {
            holder = (ReceiveImgView.ReceiveViewHolder) convertView.getTag(type);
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

        String imgUri = msg.getBody();
        // A body starting with "/" is a local path and gets a file URI prefix; any other body is
        // used unchanged.
        if (msg.getBody().startsWith("/") ) {
            imgUri = "file:///" + msg.getBody();
        }
        LinearLayout.LayoutParams params = MessageUtils.getPhotoLayoutParams(imgUri);
        // When MessageUtils returns null, the view keeps the params it already had, which on a
        // reused row are those of the earlier message.
        if (params != null) {
            holder.ivPhoto.setLayoutParams(params);
        }
        holder.ivPhoto.setImageURI(imgUri);
        // Stored on the holder so a tap previews the image currently bound to this row.
        holder.imageUri = imgUri;
        return convertView;
    }

    /**
     * Being an inner class, the holder reads context and userInfo from the ReceiveImgView that
     * created it, and these stay the same when the row is later reused.
     */
    class ReceiveViewHolder {
        @XView
        public SimpleDraweeView ivAvatar;
        @XView
        public TextView tvSendTime;
        @XView
        public SimpleDraweeView ivPhoto;
        /**
         * URI of the bound image; an empty value makes a tap on the photo do nothing.
         */
        public String imageUri;

        public ReceiveViewHolder(View view) {
            XInject.getInstance().inject(this, view);
        }

        @XClick(ids = {"ivAvatar", "ivPhoto"})
        public void onClick(View view) {
            // Taps that come too quickly after the previous one are ignored.
            if (XVUtils.isFastClick()) {
                return;
            }

            int id = view.getId();
            if (id == R.id.ivAvatar) {
                AppUtils.toUserProfile(context, userInfo);

            } else if (id == R.id.ivPhoto && !TextUtils.isEmpty(imageUri)) {
                new PhotoPreviewDialog(context, imageUri).builder().show();
            }
        }
    }
}
