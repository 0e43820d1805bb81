/*
 * An event carrying a page identifier string in a public field.
 */
package x.dating.lib.rxbus.event;

public class OnDataGotEvent {

    public String page;

    public OnDataGotEvent(String page) {
        this.page = page;
    }
}
