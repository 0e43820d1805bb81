/*
 * Carries a single profile in res, with plain accessors.
 */
package x.dating.api.response;

import x.dating.api.model.ProfileBean;

public class GetProfileRes extends XResp {
    private ProfileBean res;

    public ProfileBean getRes() {
        return res;
    }

    public void setRes(ProfileBean res) {
        this.res = res;
    }
}
