/*
 * An event carrying a single count in a public field, set by its constructor.
 */
package x.dating.lib.rxbus.event;

public class OnIberNoticeEvent {
    public int  newFlirtWithMeCnt;  // 接收到的喜欢，撩妹总数

    public OnIberNoticeEvent( int newFlirtWithMeCnt) {
        this.newFlirtWithMeCnt = newFlirtWithMeCnt;
    }
}
