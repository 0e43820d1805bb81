/*
 * An event with no fields, where receiving its type is itself the signal.
 */
package x.dating.lib.rxbus.event;

public class FiltersUpdateEvent {
}
