/*
 * An event carrying a user ID and whether that user is now blocked, with setters so a receiver can
 * change either value.
 */
package x.dating.lib.rxbus.event;

public class BlockChangedEvent {
    private long userID;
    private boolean isBlocked;

    public BlockChangedEvent(long userID, boolean isBlocked) {
        this.userID = userID;
        this.isBlocked = isBlocked;
    }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }
}
