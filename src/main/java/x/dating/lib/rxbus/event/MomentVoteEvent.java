/*
 * An event carrying a moment ID, a vote flag and where the action came from, with setters for each
 * field.
 */
package x.dating.lib.rxbus.event;

public class MomentVoteEvent {

    /**
     * These are the values for from, which the constructor does not check; FROM_DETAILS has the
     * same value, 2, as MomentDelEvent.FROM_DETAILS.
     */
    public static final int FROM_LIST = 1;
    public static final int FROM_DETAILS = 2;

    private int from;
    private String momentId;
    private boolean isVote;

    /**
     * All three fields are set here, so a receiver never sees defaults unless a setter changes
     * them later.
     */
    public MomentVoteEvent(int from, String momentId, boolean isVote) {
        this.from = from;
        this.momentId = momentId;
        this.isVote = isVote;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getMomentId() {
        return momentId;
    }

    public void setMomentId(String momentId) {
        this.momentId = momentId;
    }

    public boolean isVote() {
        return isVote;
    }

    public void setVote(boolean vote) {
        isVote = vote;
    }
}
