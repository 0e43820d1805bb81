/*
 * An event carrying an integer gold value; it implements BaseEvent.
 */
package x.dating.lib.rxbus.event;

public class UserUpgradeEvent implements BaseEvent{

    public int gold;

    public UserUpgradeEvent(int gold){
        this.gold = gold;
    }
}
