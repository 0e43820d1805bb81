/*
 * Response model for a notice about a moment. It extends XResp and adds the notice id, the
 * sender's id and profile, the moment's id, owner, images, text and status, the notice type, and a
 * creation time.
 */
package x.dating.api.model;

import java.util.List;

import x.dating.api.response.XResp;

public class MomentsNoticeBean extends XResp {

    /**
     * noticeType is compared against these two codes, 9 for a like and 10 for a comment; any other
     * value is stored unchanged.
     */
    public static final int MOMENT_NOTICE_TYPE_LIKED = 9;//朋友圈 赞 消息
    public static final int MOMENT_NOTICE_TYPE_COMMENT = 10;//朋友圈 评论 消息

    private String id;
    /**
     * fromId and profile are separate fields, and nothing here keeps fromId equal to the profile's
     * own id.
     */
    private String fromId;
    private ProfileBean profile;
    private String momentId;
    private String momentOwnerId;

    private List<PhotoBean> momentImagesList;
    private String momentContent;
    /**
     * Both ints start at 0 until set, and 0 matches neither notice type constant.
     */
    private int momentStatus;
    private int noticeType;
    /**
     * createAt is a boxed Long, so it can be null, unlike the primitive long in MomentsOperBean;
     * unboxing a null into a long throws NullPointerException.
     */
    private Long createAt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public ProfileBean getProfile() {
        return profile;
    }

    public void setProfile(ProfileBean profile) {
        this.profile = profile;
    }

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

    public List<PhotoBean> getMomentImagesList() {
        return momentImagesList;
    }

    public void setMomentImagesList(List<PhotoBean> momentImagesList) {
        this.momentImagesList = momentImagesList;
    }

    public String getMomentContent() {
        return momentContent;
    }

    public void setMomentContent(String momentContent) {
        this.momentContent = momentContent;
    }

    public int getMomentStatus() {
        return momentStatus;
    }

    public void setMomentStatus(int momentStatus) {
        this.momentStatus = momentStatus;
    }

    public int getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    public Long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Long createAt) {
        this.createAt = createAt;
    }
}
