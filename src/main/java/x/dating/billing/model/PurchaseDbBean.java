package x.dating.billing.model;

/**
 * A Play purchase kept locally until the server has confirmed it, so it can be sent again after a
 * failed request or a restart.
 */
public class PurchaseDbBean {

    private long id;
    private long userId;
    private String mOrderId;
    private String mOriginalJson;
    private boolean isConfirmed;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getMOrderId() {
        return mOrderId;
    }

    public void setMOrderId(String mOrderId) {
        this.mOrderId = mOrderId;
    }

    public String getMOriginalJson() {
        return mOriginalJson;
    }

    public String getmOriginalJson() {
        return mOriginalJson;
    }

    public void setMOriginalJson(String mOriginalJson) {
        this.mOriginalJson = mOriginalJson;
    }

    public boolean getIsConfirmed() {
        return isConfirmed;
    }

    public void setIsConfirmed(boolean isConfirmed) {
        this.isConfirmed = isConfirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.isConfirmed = confirmed;
    }
}
