/*
 * An event with no data, where its type alone is the signal; it implements BaseEvent.
 */
package x.dating.lib.rxbus.event;

public class BoostPayEvent implements BaseEvent{
}
