/*
 * Carries one page of moments in res together with a separate totalCnt.
 */
package x.dating.api.response;

import java.util.List;

import x.dating.api.model.MomentBean;

public class GetMomentsRes extends XResp {
    /**
     * Stored apart from res and never compared with its size, so it can differ from the number of
     * moments in the list.
     */
    private int totalCnt;
    private List<MomentBean> res;

    public List<MomentBean> getRes() {
        return res;
    }

    public void setRes(List<MomentBean> res) {
        this.res = res;
    }

    public int getTotalCnt() {
        return totalCnt;
    }

    public void setTotalCnt(int totalCnt) {
        this.totalCnt = totalCnt;
    }
}
