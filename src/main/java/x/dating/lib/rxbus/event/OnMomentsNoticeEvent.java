/*
 * An event carrying two counts, new comments and new replies, which its constructor sets together.
 */
package x.dating.lib.rxbus.event;

public class OnMomentsNoticeEvent {
    public int  newCommentCnt;  // comment总数
    public int  newReplayCnt;  // 回复总数

    public OnMomentsNoticeEvent(int newCommentCnt, int newReplayCnt) {
        this.newCommentCnt = newCommentCnt;
        this.newReplayCnt = newReplayCnt;
    }
}
