/*
 * An event carrying two counts, new likes and new visitors, which its constructor sets together.
 */
package x.dating.lib.rxbus.event;

public class OnMineNoticeEvent {
    public int  newLikeCnt;  // like总数
    public int  newVisitorCnt;  // 访问总数

    public OnMineNoticeEvent(int newLikeCnt, int newVisitorCnt) {
        this.newLikeCnt = newLikeCnt;
        this.newVisitorCnt = newVisitorCnt;
    }
}
