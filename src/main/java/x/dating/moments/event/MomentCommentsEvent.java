/*
 * Bus event telling moment lists a comment was added to a moment.
 */
package x.dating.moments.event;

import x.dating.lib.rxbus.event.BaseEvent;

public class MomentCommentsEvent implements BaseEvent {

    public String momentBeanId;

    public MomentCommentsEvent(String momentBeanId) {
        this.momentBeanId = momentBeanId;
    }
}
