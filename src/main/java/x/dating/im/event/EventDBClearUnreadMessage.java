/*
 * Carries the id of the user whose unread messages should be cleared.
 */
package x.dating.im.event;

/**
 * 数据库事件
 * clear unread message
 */
public class EventDBClearUnreadMessage
{
    private long userID;

    public EventDBClearUnreadMessage(long userID)
    {
        this.userID = userID;
    }

    public long getUserID()
    {
        return userID;
    }
}
