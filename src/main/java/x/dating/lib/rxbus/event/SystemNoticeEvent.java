/*
 * An event wrapping a SystemNoticeBean; getNoticeBean and setNoticeBean access the same public
 * field.
 */
package x.dating.lib.rxbus.event;

import x.dating.api.model.SystemNoticeBean;

public class SystemNoticeEvent {

    public SystemNoticeBean mSystemNoticeBean;

    public SystemNoticeEvent(SystemNoticeBean noticeBean) {
        mSystemNoticeBean = noticeBean;
    }

    public SystemNoticeBean getNoticeBean() {
        return mSystemNoticeBean;
    }

    public void setNoticeBean(SystemNoticeBean mNoticeBean) {
        this.mSystemNoticeBean = mNoticeBean;
    }
}
