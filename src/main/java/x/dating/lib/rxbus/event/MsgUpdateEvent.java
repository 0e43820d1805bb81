package x.dating.lib.rxbus.event;

/**
 * Carries the unread message count shown on the chat tab badge.
 */
public class MsgUpdateEvent {

    public int unreadCnt;

    public MsgUpdateEvent(int unreadCnt) {
        this.unreadCnt = unreadCnt;
    }
}
