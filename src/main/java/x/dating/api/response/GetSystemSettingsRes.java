/*
 * Carries a single system-settings object in res, with plain accessors.
 */
package x.dating.api.response;

import x.dating.api.model.SystemSettingsBean;

public class GetSystemSettingsRes extends XResp {
    private SystemSettingsBean res;

    public SystemSettingsBean getRes() {
        return res;
    }

    public void setRes(SystemSettingsBean res) {
        this.res = res;
    }
}
