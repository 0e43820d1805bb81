/*
 * Carries a single moment in res, with plain accessors.
 */
package x.dating.api.response;

import x.dating.api.model.MomentBean;

public class GetMomentRes extends XResp {
    private MomentBean res;

    public MomentBean getRes() {
        return res;
    }

    public void setRes(MomentBean res) {
        this.res = res;
    }
}
