/*
 * Bus event with a moment's id and its new voted state, for in-place count updates.
 */
package x.dating.moments.event;

import x.dating.lib.rxbus.event.BaseEvent;

public class MomentVoteEvent implements BaseEvent {

    public String momentId;
    public boolean isVoted;

    public MomentVoteEvent(String momentId, boolean isVoted) {
        this.momentId = momentId;
        this.isVoted = isVoted;
    }
}
