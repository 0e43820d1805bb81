package x.dating.api.model;

import java.io.Serializable;

/**
 * One verification of a profile: its kind and its status. Serializable because it travels inside
 * ProfileBean.
 */
public class VerifyBean implements Serializable {
    private String verifyType;
    private int verifyStatus;

    public String getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }
}
