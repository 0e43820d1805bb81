/*
 * An event carrying a type and two positions; the constructor takes type first, then fromPos, then
 * toPos.
 */
package x.dating.lib.rxbus.event;

public class PhotoSwitchEvent {
    public int fromPos ;
    public int toPos;
    public int type;

    public PhotoSwitchEvent(int type,int fromPos, int toPos) {
        this.type = type;
        this.fromPos = fromPos;
        this.toPos = toPos;
    }
}
