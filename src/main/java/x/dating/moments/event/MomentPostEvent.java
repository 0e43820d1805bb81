/*
 * Bus event with no data; subscribers refresh after a new moment.
 */
package x.dating.moments.event;

import x.dating.lib.rxbus.event.BaseEvent;

public class MomentPostEvent implements BaseEvent {

    public MomentPostEvent() {
    }
}
