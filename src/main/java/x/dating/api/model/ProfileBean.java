/*
 * Adds a member's profile data on top of UserBean's fields, with no logic beyond getters and
 * setters. The relation and status flags are ints rather than booleans, so readers compare them
 * with numbers, and a value that is never set reads as 0. The two public booleans are client state
 * that starts false on every new instance. A reload that builds fresh objects therefore closes any
 * open menu and hides any row that had been made visible.
 */
package x.dating.api.model;

import java.util.List;

/**
 * A member's profile as the server sends it: the account fields of UserBean plus id, status, the
 * relations with the current user, verification, photos and the answers of the profile
 * questions (kept as the picker codes, as text).
 */
public class ProfileBean extends UserBean {
    /**
     * id is a long here, while the beans that point at a profile (ConversationBean, MomentBean,
     * PhotoBean) keep profileId as text. Matching a profile against them needs a conversion.
     */
    private long id;
    private int status;
    private String client;
    /**
     * Stored as given; nothing here compares it with the current time, so any check for active
     * gold is left to the reader.
     */
    private long goldExpiredAt;
    private int boostCnt;
    /**
     * likedByMe, blockedMe and blockedByMe are int flags, not booleans. The two block flags
     * describe opposite directions and are set independently.
     */
    private int likedByMe;
    private int blockedMe;
    private int blockedByMe;
    /**
     * The overall verification state is kept apart from the per-kind statuses in verifyList, and
     * neither is derived from the other here.
     */
    private int verifyStatus;
    private List<VerifyBean> verifyList;
    /**
     * Stays null until set, so callers must check it before iterating.
     */
    private List<PhotoBean> photoList;
    /**
     * PhotoBean holds its own copy of this value, and this class does not keep the two copies in
     * step.
     */
    private int privatePhotoAccessStatus;
    private String introduce;
    /**
     * height and the answer fields after it are text codes, so an unanswered question is null
     * rather than a number such as 0.
     */
    private String height;
    private String bodyType;
    private String ethnicity;
    private String relationship;
    private String education;
    private String income;
    private String smoking;
    private String drinking;
    private String religion;
    private String religionBranch;
    private String religionServiceCycle;
    private String religionIntroduce;
    /**
     * isOpen is the state of a list row's slide menu, set by the adapters. isVisible tells whether
     * a hidden liker or visitor has been made visible. Both are public, and the adapters also use
     * them directly.
     */
    public boolean isOpen;
    public boolean isVisible;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public long getGoldExpiredAt() {
        return goldExpiredAt;
    }

    public void setGoldExpiredAt(long goldExpiredAt) {
        this.goldExpiredAt = goldExpiredAt;
    }

    public int getBoostCnt() {
        return boostCnt;
    }

    public void setBoostCnt(int boostCnt) {
        this.boostCnt = boostCnt;
    }

    public int getLikedByMe() {
        return likedByMe;
    }

    public void setLikedByMe(int likedByMe) {
        this.likedByMe = likedByMe;
    }

    public int getBlockedMe() {
        return blockedMe;
    }

    public void setBlockedMe(int blockedMe) {
        this.blockedMe = blockedMe;
    }

    public int getBlockedByMe() {
        return blockedByMe;
    }

    public void setBlockedByMe(int blockedByMe) {
        this.blockedByMe = blockedByMe;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public List<VerifyBean> getVerifyList() {
        return verifyList;
    }

    public void setVerifyList(List<VerifyBean> verifyList) {
        this.verifyList = verifyList;
    }

    public List<PhotoBean> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<PhotoBean> photoList) {
        this.photoList = photoList;
    }

    public int getPrivatePhotoAccessStatus() {
        return privatePhotoAccessStatus;
    }

    public void setPrivatePhotoAccessStatus(int privatePhotoAccessStatus) {
        this.privatePhotoAccessStatus = privatePhotoAccessStatus;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getBodyType() {
        return bodyType;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public void setEthnicity(String ethnicity) {
        this.ethnicity = ethnicity;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getSmoking() {
        return smoking;
    }

    public void setSmoking(String smoking) {
        this.smoking = smoking;
    }

    public String getDrinking() {
        return drinking;
    }

    public void setDrinking(String drinking) {
        this.drinking = drinking;
    }

    public String getReligion() {
        return religion;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public String getReligionBranch() {
        return religionBranch;
    }

    public void setReligionBranch(String religionBranch) {
        this.religionBranch = religionBranch;
    }

    public String getReligionServiceCycle() {
        return religionServiceCycle;
    }

    public void setReligionServiceCycle(String religionServiceCycle) {
        this.religionServiceCycle = religionServiceCycle;
    }

    public String getReligionIntroduce() {
        return religionIntroduce;
    }

    public void setReligionIntroduce(String religionIntroduce) {
        this.religionIntroduce = religionIntroduce;
    }

    /**
     * Reads the same field as the public isOpen, so a direct write and setOpen change the same
     * state.
     */
    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }
}
