/*
 * An event wrapping a NoticeBean; the public field, the getter and the setter all read and write
 * the same reference.
 */
package x.dating.lib.rxbus.event;

import x.dating.api.model.NoticeBean;

public class NoticeUpdateEvent {

    public NoticeBean mNoticeBean;

    public NoticeUpdateEvent(NoticeBean noticeBean) {
        mNoticeBean = noticeBean;
    }

    public NoticeBean getNoticeBean() {
        return mNoticeBean;
    }

    public void setNoticeBean(NoticeBean mNoticeBean) {
        this.mNoticeBean = mNoticeBean;
    }
}
