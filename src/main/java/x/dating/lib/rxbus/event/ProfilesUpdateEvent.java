/*
 * An event that may carry a ProfileBean; the no-argument constructor leaves it null.
 */
package x.dating.lib.rxbus.event;

import x.dating.api.model.ProfileBean;

public class ProfilesUpdateEvent {

    public ProfileBean profileBean;

    public ProfilesUpdateEvent() { }

    public ProfilesUpdateEvent(ProfileBean profileBean) {
        this.profileBean = profileBean;
    }
}
