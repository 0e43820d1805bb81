/*
 * An event reporting an unread count for one message type, either MSG_TYPE_PRIVATE or
 * MSG_TYPE_SYSTEM.
 */
package x.dating.lib.rxbus.event;

public class MessageUnreadChangeEvent {

    public static final int MSG_TYPE_PRIVATE = 1;
    public static final int MSG_TYPE_SYSTEM = 2;

    /**
     * Stays private when a constructor without a type is used; the no-argument constructor also
     * leaves unreadCnt at 0.
     */
    public int type = MSG_TYPE_PRIVATE;
    public int unreadCnt;

    public MessageUnreadChangeEvent(){}

    public MessageUnreadChangeEvent(int unreadCnt){
        this.unreadCnt = unreadCnt;
    }

    public MessageUnreadChangeEvent(int type, int unreadCnt){
        this.type = type;
        this.unreadCnt = unreadCnt;
    }

}
