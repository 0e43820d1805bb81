/*
 * An event carrying a single integer status code in a public field.
 */
package x.dating.lib.rxbus.event;

public class DetectionStatusEvent {

    public int status;

    public DetectionStatusEvent(int status) {
        this.status = status;
    }
}
