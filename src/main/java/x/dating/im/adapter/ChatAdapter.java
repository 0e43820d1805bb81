/*
 * Feeds a ListView of chat messages, putting a message on the right when its sender id equals the
 * cached current user's id and on the left otherwise. getView first decides whether the row shows
 * a timestamp by comparing it with the previous message. It then hands the bean and the recycled
 * view to a sent or received row builder, chosen by message type. Sent rows get the resend
 * callback; received rows get the peer's profile instead.
 */
package x.dating.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import x.dating.api.model.MessageBean;
import x.dating.api.model.ProfileBean;
import x.dating.im.view.ReceiveAudioView;
import x.dating.im.view.ReceiveImgView;
import x.dating.im.view.ReceiveTxtView;
import x.dating.im.view.SentAudioView;
import x.dating.im.view.SentImgView;
import x.dating.im.view.SentTxtView;
import x.dating.im.xmpp.MessageType;
import x.dating.lib.app.XApp;
import x.dating.lib.model.CUserBean;

/**
 * 聊天适配器(多布局)
 * 消息发送默认为右侧
 * MsgViewType.RIGHT_SENT_CHAT
 * 消息收到默认为左侧
 * MsgViewType.LEFT_REV_CHAT
 */
public class ChatAdapter extends BaseAdapter {
    private Context context;
    private List<MessageBean> msgList;
    private ProfileBean userInfo;

    /**
     * Read once when the adapter is built, so every row is compared against the user cached at
     * that moment.
     */
    private CUserBean cachedUser = XApp.getInstance().getCachedUser();

    private MessageChatResend resend;
    public interface MessageChatResend{
        void sendMessageAgain(MessageBean message, Runnable onSuccess);
    }
    public ChatAdapter(Context context, List<MessageBean> msgList,ProfileBean userInfo, MessageChatResend resend) {
        this.context = context;
        this.msgList = msgList;
        this.userInfo = userInfo;
        this.resend = resend;
    }

    @Override
    public int getCount() {
        return msgList == null ? 0 : msgList.size();
    }

    @Override
    public MessageBean getItem(int position) {
        return msgList.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        int type = getItemViewType(position);
        MessageBean bean = msgList.get(position);
        // Stamps the bean itself: a row shows its time only when it comes more than 180000 ms
        // (three minutes) after the previous message. For example, 1,200,000 after 1,000,000 is a
        // gap of 200,000, so isShow becomes 1. The first row always shows its time. Because this
        // runs in getView, the flag follows the list order at binding time.
        if (position >= 1) {
            MessageBean previousMessage = getItem(position - 1);
            if (bean.getUpdateAt() - previousMessage.getUpdateAt() > 180000) {
                bean.setIsShow(1);
            } else {
                bean.setIsShow(0);
            }
        } else {
            bean.setIsShow(1);
        }
        // A message type that matches none of the known types is shown as a text row.
        if (type == MsgViewType.RIGHT_SENT_CHAT) {
            if (bean.getCsType().equals(MessageType.TXT.getCode())) {
                view = new SentTxtView(context, bean, view).get(resend);
            }else if (bean.getCsType().equals(MessageType.IMAGE.getCode())) {
                view = new SentImgView(context, bean, view).get(resend);
            }else if (bean.getCsType().equals(MessageType.AUDIO.getCode())) {
                view = new SentAudioView(context, bean, view).get(resend);
            } else {
                view = new SentTxtView(context, bean, view).get(resend);
            }
        } else if (type == MsgViewType.LEFT_REV_CHAT) {
            if (bean.getCsType().equals(MessageType.TXT.getCode())) {
                view = new ReceiveTxtView(context, userInfo, bean, view).get();
            }else if (bean.getCsType().equals(MessageType.IMAGE.getCode())) {
                view = new ReceiveImgView(context, userInfo, bean, view).get();
            }else if (bean.getCsType().equals(MessageType.AUDIO.getCode())) {
                view = new ReceiveAudioView(context, userInfo, bean, view).get();
            } else {
                view = new ReceiveTxtView(context, userInfo, bean, view).get();
            }
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        MessageBean bean = msgList.get(position);
        // Any sender id other than the cached user's yields a left-hand received row.
        if (cachedUser.getId() == bean.getFromId()) {//发消息的自己的id
            return MsgViewType.RIGHT_SENT_CHAT;
        } else {//发消息的异性
            return MsgViewType.LEFT_REV_CHAT;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, matching the codes 0 and 1 in MsgViewType, so the list only hands a
        // recycled view back to a row of the same side.
        return 2;
    }
}
