/*
 * An event naming a deleted moment by its ID and recording where the deletion came from.
 */
package x.dating.lib.rxbus.event;

public class MomentDelEvent {

    /**
     * These are the values for from; the constructor stores whatever int it receives without
     * checking it against them.
     */
    public static final int FROM_PUB_LIST = 1;
    public static final int FROM_DETAILS = 2;
    public static final int FROM_PRO_LIST = 3;

    private int from;
    private String momentId;

    public MomentDelEvent(int from, String momentId) {
        this.from = from;
        this.momentId = momentId;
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
}
