/*
 * Bus event carrying the numeric id of a revoked moment.
 */
package x.dating.moments.event;

import x.dating.lib.rxbus.event.BaseEvent;

public class MomentRevokeEvent implements BaseEvent {

    public long momentId;

    public MomentRevokeEvent(long momentId) {
        this.momentId = momentId;
    }
}
