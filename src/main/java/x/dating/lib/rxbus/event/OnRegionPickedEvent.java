/*
 * An event reporting either a chosen region or a cancelled pick; it implements BaseEvent.
 */
package x.dating.lib.rxbus.event;

import x.dating.lib.model.LocationBean;

public class OnRegionPickedEvent implements BaseEvent{
    public boolean isCancel =false; // true: if cancel
    public LocationBean locationBean; // region selected

    /**
     * Leaves isCancel false; use the two-argument constructor to report a cancel.
     */
    public OnRegionPickedEvent(LocationBean locationBean) {
        this.locationBean = locationBean;
    }

    public OnRegionPickedEvent(boolean cancel, LocationBean locationBean) {
        this.isCancel = cancel;
        this.locationBean = locationBean;
    }
}
