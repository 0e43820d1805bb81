/*
 * Carries a list of moment notices in res, with plain accessors.
 */
package x.dating.api.response;

import java.util.List;

import x.dating.api.model.MomentsNoticeBean;

public class GetMomentsNoticeRes extends XResp {
    private List<MomentsNoticeBean> res;

    public List<MomentsNoticeBean> getRes() {
        return res;
    }

    public void setRes(List<MomentsNoticeBean> res) {
        this.res = res;
    }
}
