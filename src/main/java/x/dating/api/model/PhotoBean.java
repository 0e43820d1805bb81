package x.dating.api.model;

import java.io.Serializable;

/**
 * One photo of a profile or a moment. type is kept as text, as the callers compare it (an upload
 * of type "1" is the main photo). Serializable because photo lists go into Bundles.
 */
public class PhotoBean implements Serializable {
    private String id;
    private String profileId;
    private String imageUrl;
    private String storageKey;
    private String type;
    /**
     * 1 when the photo is the main photo, else 0.
     */
    private int isMainPhoto;
    /**
     * Copied from the owner's profile; nothing here reads it.
     */
    private int privatePhotoAccessStatus;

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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getStorageKey() {
        return storageKey;
    }

    public void setStorageKey(String storageKey) {
        this.storageKey = storageKey;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIsMainPhoto() {
        return isMainPhoto;
    }

    public void setIsMainPhoto(int isMainPhoto) {
        this.isMainPhoto = isMainPhoto;
    }

    public int getPrivatePhotoAccessStatus() {
        return privatePhotoAccessStatus;
    }

    public void setPrivatePhotoAccessStatus(int privatePhotoAccessStatus) {
        this.privatePhotoAccessStatus = privatePhotoAccessStatus;
    }
}
