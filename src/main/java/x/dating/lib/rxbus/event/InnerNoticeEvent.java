package x.dating.lib.rxbus.event;

/**
 * A push received while the app is open, shown as an in-app banner. pushType is the numeric push
 * code as text (1000 message, 1001 visitor, 1003 match, 1004 like, ...).
 */
public class InnerNoticeEvent {

    public String pushType;
    public String userID;
    public String userName;
    public String content;

    public String getPushType() {
        return pushType;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }
}
