/*
 * Carries a visitor list plus several counters: totalVisitors, visitorNewCount, an isRate flag,
 * totalVisibleCnt and a string of viewed profile ids. Each entry is a VisitorBean, which adds open
 * and visible booleans and a visit count to a profile. Most fields are public and can be set
 * directly, but visitorNewCount and viewedProfileIds are reachable only through their accessors.
 */
package x.dating.api.response;

import java.util.List;

import x.dating.api.model.ProfileBean;

public class GetVisitorsRes extends XResp {
    public int totalVisitors;
    /**
     * Stored apart from totalVisitors and res; no code here checks it against either one.
     */
    private int visitorNewCount;
    public int isRate;
    public long totalVisibleCnt;
    private String viewedProfileIds;
    public List<VisitorBean> res;

    public List<VisitorBean> getRes() {
        return res;
    }

    public void setRes(List<VisitorBean> res) {
        this.res = res;
    }

    public int getTotalVisitors() {
        return totalVisitors;
    }

    public void setTotalVisitors(int totalVisitors) {
        this.totalVisitors = totalVisitors;
    }

    public int getVisitorNewCount() {
        return visitorNewCount;
    }

    public void setVisitorNewCount(int visitorNewCount) {
        this.visitorNewCount = visitorNewCount;
    }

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

    /**
     * Stores the string as given; the class does not split it into ids.
     */
    public void setViewedProfileIds(String viewed_profile_ids) {
        this.viewedProfileIds = viewed_profile_ids;
    }

    /**
     * Static nested, so an instance can be created on its own, and it can be used wherever a
     * ProfileBean is expected.
     */
    public static class VisitorBean extends ProfileBean {
        public boolean isOpen;
        public boolean isVisible;
        public int visitedCount;

        /**
         * These overrides read and write this subclass's own isOpen and isVisible fields, so calls
         * made through a ProfileBean reference still use the values set here.
         */
        @Override
        public boolean isOpen() {
            return isOpen;
        }

        @Override
        public void setOpen(boolean open) {
            isOpen = open;
        }

        @Override
        public boolean isVisible() {
            return isVisible;
        }

        @Override
        public void setVisible(boolean visible) {
            isVisible = visible;
        }

        /**
         * An int count that is 0 until set, with no link to the outer totalVisitors.
         */
        public int getVisitedCount() {
            return visitedCount;
        }

        public void setVisitedCount(int visitedCount) {
            this.visitedCount = visitedCount;
        }
    }
}
