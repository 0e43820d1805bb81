/*
 * Empty BaseEvent marker for the rxbus; its type alone is the signal.
 */
package x.dating.im.event;

import x.dating.lib.rxbus.event.BaseEvent;

public class OnMsgReadEvent implements BaseEvent
{

}
