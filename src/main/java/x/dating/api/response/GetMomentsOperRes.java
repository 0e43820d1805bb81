/*
 * Carries a list of moment-operation entries in res, with plain accessors.
 */
package x.dating.api.response;

import java.util.List;

import x.dating.api.model.MomentsOperBean;

public class GetMomentsOperRes extends XResp {
    private List<MomentsOperBean> res;

    public List<MomentsOperBean> getRes() {
        return res;
    }

    public void setRes(List<MomentsOperBean> res) {
        this.res = res;
    }
}
