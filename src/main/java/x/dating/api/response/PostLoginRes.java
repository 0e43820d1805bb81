/*
 * Carries the login result: the user's profile in res, an optional system notice, and two default
 * gold amounts.
 */
package x.dating.api.response;

import x.dating.api.model.ProfileBean;
import x.dating.api.model.SystemNoticeBean;

public class PostLoginRes extends XResp {
    /**
     * All four fields are public, and a notice that was never set stays null, so readers must
     * check for null before using it.
     */
    public SystemNoticeBean notice;
    public ProfileBean res;
    /**
     * Separate defaults for general and Android users, each 0 when never set.
     */
    public int configDefaultGold;
    public int configDefaultAndroidGold;

    public int getConfigDefaultGold() {
        return configDefaultGold;
    }

    public void setConfigDefaultGold(int configDefaultGold) {
        this.configDefaultGold = configDefaultGold;
    }

    public int getConfigDefaultAndroidGold() {
        return configDefaultAndroidGold;
    }

    public void setConfigDefaultAndroidGold(int configDefaultAndroidGold) {
        this.configDefaultAndroidGold = configDefaultAndroidGold;
    }

    public ProfileBean getRes() {
        return res;
    }

    public void setRes(ProfileBean res) {
        this.res = res;
    }

    public SystemNoticeBean getNotice() {
        return notice;
    }

    public void setNotice(SystemNoticeBean notice) {
        this.notice = notice;
    }
}
