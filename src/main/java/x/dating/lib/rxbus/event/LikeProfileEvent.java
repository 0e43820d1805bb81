/*
 * An event carrying a user ID together with isLiked and isMatched flags; setters let a receiver
 * change any of the three values.
 */
package x.dating.lib.rxbus.event;

public class LikeProfileEvent {
    private long userID;
    private boolean isLiked;
    private boolean isMatched;

    /**
     * Both flags are supplied together; no constructor leaves either one at its default value.
     */
    public LikeProfileEvent(long userID, boolean isLiked, boolean isMatched) {
        this.userID = userID;
        this.isLiked = isLiked;
        this.isMatched = isMatched;
    }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    public boolean isMatched() {
        return isMatched;
    }

    public void setMatched(boolean matched) {
        isMatched = matched;
    }
}
