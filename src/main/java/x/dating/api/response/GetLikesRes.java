/*
 * Carries a list of liker profiles plus an isRate flag, a visible-count total and a string of
 * viewed profile ids.
 */
package x.dating.api.response;

import java.util.List;

import x.dating.api.model.ProfileBean;

public class GetLikesRes extends XResp {
    /**
     * isRate, totalVisibleCnt and res are public and can be set directly, while viewedProfileIds
     * is reachable only through its accessors.
     */
    public int isRate;
    public long totalVisibleCnt;
    /**
     * Kept as one string rather than a list; the class never splits or parses it.
     */
    private String viewedProfileIds;
    public List<ProfileBean> res;

    public int getIsRate() {
        return isRate;
    }

    public void setIsRate(int isRate) {
        this.isRate = isRate;
    }

    public long getTotalVisibleCnt() {
        return totalVisibleCnt;
    }

    public void setTotalVisibleCnt(long totalVisibleCnt) {
        this.totalVisibleCnt = totalVisibleCnt;
    }

    public String getViewedProfileIds() {
        return viewedProfileIds;
    }

    public void setViewedProfileIds(String viewedProfileIds) {
        this.viewedProfileIds = viewedProfileIds;
    }

    public List<ProfileBean> getRes() {
        return res;
    }

    public void setRes(List<ProfileBean> res) {
        this.res = res;
    }
}
