/*
 * Row view-type codes that the chat adapter returns from getItemViewType.
 */
package x.dating.im.adapter;

public interface MsgViewType {
    int RIGHT_SENT_CHAT = 0;//右侧发送的消息
    int LEFT_REV_CHAT = 1;//左侧接收的消息
}
