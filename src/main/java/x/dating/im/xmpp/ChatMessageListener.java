/*
 * Turns incoming Smack chat messages into app events. newIncomingMessage drops null messages,
 * error-type messages and messages without a body. processMessage parses the rest with
 * MessageUtils and posts each result as an EventDBMessageBeanAdd on XEventBus. One shared instance
 * is created lazily.
 */
package x.dating.im.xmpp;

import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.EntityBareJid;

import x.dating.api.model.MessageBean;
import x.dating.im.event.EventDBMessageBeanAdd;
import x.dating.im.utils.MessageUtils;
import x.dating.lib.rxbus.XEventBus;

public class ChatMessageListener implements IncomingChatMessageListener {

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile ChatMessageListener mInstance;


    private ChatMessageListener() {

    }

    public static ChatMessageListener getInstance() {
        // The outer check skips locking once the instance exists. The inner check, under the lock,
        // stops two racing threads from each creating one.
        if (mInstance == null) {
            synchronized (ChatMessageListener.class) {
                if (mInstance == null)
                    mInstance = new ChatMessageListener();
            }
        }
        return mInstance;
    }

    @Override
    public void newIncomingMessage(EntityBareJid entityBareJid, Message message, Chat chat) {
        if (message == null || message.getType() == Message.Type.error)
            return;
        if (message.getBody() == null) {
            return;
        }
        //接收来自聊天的消息
        processMessage(message);
    }

    private void processMessage(Message packet) {
        MessageBean messageBean = MessageUtils.parserMessage(packet);
        XEventBus.getInstance().post(new EventDBMessageBeanAdd(messageBean));
    }

}
