/*
 * Extends ProfileBean with a moment id, the moment owner's id, comment text and a creation time,
 * so one object holds a profile together with an operation on a moment.
 */
package x.dating.api.model;

public class MomentsOperBean extends ProfileBean {

    private String momentId;
    private String momentOwnerId;
    private String comments;
    /**
     * Primitive long, so a value that was never set reads as 0 and is never null.
     */
    private long createAt;

    public String getMomentId() {
        return momentId;
    }

    public void setMomentId(String momentId) {
        this.momentId = momentId;
    }

    public String getMomentOwnerId() {
        return momentOwnerId;
    }

    public void setMomentOwnerId(String momentOwnerId) {
        this.momentOwnerId = momentOwnerId;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }
}
