/*
 * Bus event carrying the id of a moment the server deleted.
 */
package x.dating.moments.event;

import x.dating.lib.rxbus.event.BaseEvent;

public class MomentDelEvent implements BaseEvent{

    public String momentId;

    public MomentDelEvent(String momentId) {
        this.momentId = momentId;
    }
}
