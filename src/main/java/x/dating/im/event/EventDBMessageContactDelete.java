/*
 * Carries the user id of the contact that the delete-contact database event concerns.
 */
package x.dating.im.event;

/**
 * 数据库事件
 * delete contact
 */
public class EventDBMessageContactDelete
{
    private long userID;

    public EventDBMessageContactDelete(long userID)
    {
        this.userID = userID;
    }

    public long getUserID()
    {
        return userID;
    }
}
