/*
 * An event carrying a new integer verification status in a public field.
 */
package x.dating.lib.rxbus.event;

public class VerifyStatusChangedEvent {

    public int status;

    public VerifyStatusChangedEvent(int status){
        this.status = status;
    }
}
