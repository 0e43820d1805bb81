/*
 * A plain holder for a moment with no logic. The setters store the given list or profile
 * reference, so the getters return those same objects and a change made through either reference
 * is seen through the other.
 */
package x.dating.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * One moment: its author, text, images and counters. voted is above 0 when the current user has
 * voted for it. Serializable because it is passed to the details page in a Bundle.
 */
public class MomentBean implements Serializable {
    private String id;
    private String profileId;
    /**
     * profile may describe the same author that profileId names; nothing here keeps the two in
     * step.
     */
    private ProfileBean profile;
    private String content;
    /**
     * Because the bean is Serializable, the PhotoBean entries must be too, which they are; a null
     * list also serializes.
     */
    private List<PhotoBean> imagesList;
    private long createAt;
    /**
     * The counters are plain ints with no link to imagesList or to any comment list, so updating
     * one leaves the others unchanged.
     */
    private int totalComments;
    private int totalVotes;
    private int voted;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public ProfileBean getProfile() {
        return profile;
    }

    public void setProfile(ProfileBean profile) {
        this.profile = profile;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<PhotoBean> getImagesList() {
        return imagesList;
    }

    public void setImagesList(List<PhotoBean> imagesList) {
        this.imagesList = imagesList;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public int getTotalComments() {
        return totalComments;
    }

    public void setTotalComments(int totalComments) {
        this.totalComments = totalComments;
    }

    public int getTotalVotes() {
        return totalVotes;
    }

    public void setTotalVotes(int totalVotes) {
        this.totalVotes = totalVotes;
    }

    public int getVoted() {
        return voted;
    }

    public void setVoted(int voted) {
        this.voted = voted;
    }
}
