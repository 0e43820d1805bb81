/*
 * Carries a single notice in res, with plain accessors.
 */
package x.dating.api.response;

import x.dating.api.model.NoticeBean;

public class GetNoticeRes extends XResp {
    private NoticeBean res;

    public NoticeBean getRes() {
        return res;
    }

    public void setRes(NoticeBean res) {
        this.res = res;
    }
}
