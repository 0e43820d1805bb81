/*
 * Carries the single photo returned after an upload in res.
 */
package x.dating.api.response;

import x.dating.api.model.PhotoBean;

public class PostPhotoRes extends XResp {
    private PhotoBean res;

    public PhotoBean getRes() {
        return res;
    }

    public void setRes(PhotoBean res) {
        this.res = res;
    }
}
