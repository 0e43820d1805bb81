/*
 * Carries a list of photos in res, with plain accessors.
 */
package x.dating.api.response;

import java.util.List;

import x.dating.api.model.PhotoBean;

public class GetPhotosRes extends XResp {
    private List<PhotoBean> res;

    public List<PhotoBean> getRes() {
        return res;
    }

    public void setRes(List<PhotoBean> res) {
        this.res = res;
    }
}
