/*
 * An event carrying a profile ID in a public field; it implements BaseEvent.
 */
package x.dating.lib.rxbus.event;

public class UserBlockEvent implements BaseEvent{
    public long profileId;

    public UserBlockEvent(long profileId) {
        this.profileId = profileId;
    }
}
