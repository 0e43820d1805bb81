/*
 * A marker interface with no members; only some event types implement it.
 */
package x.dating.lib.rxbus.event;

public interface BaseEvent {


}
