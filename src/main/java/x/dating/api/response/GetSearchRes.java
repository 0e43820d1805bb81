/*
 * Carries a list of matching profiles plus an index string that is returned alongside them.
 */
package x.dating.api.response;

import java.util.List;

import x.dating.api.model.ProfileBean;

public class GetSearchRes extends XResp {
    /**
     * A string that this class stores and returns without interpreting it.
     */
    private String index;
    private List<ProfileBean> res;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public List<ProfileBean> getRes() {
        return res;
    }

    public void setRes(List<ProfileBean> res) {
        this.res = res;
    }
}
