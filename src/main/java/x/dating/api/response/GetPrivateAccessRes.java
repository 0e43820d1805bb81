/*
 * Carries a list of private-access entries in res, with plain accessors.
 */
package x.dating.api.response;

import java.util.List;

import x.dating.api.model.PrivateAccessBean;

public class GetPrivateAccessRes extends XResp {
    private List<PrivateAccessBean> res;

    public List<PrivateAccessBean> getRes() {
        return res;
    }

    public void setRes(List<PrivateAccessBean> res) {
        this.res = res;
    }
}
