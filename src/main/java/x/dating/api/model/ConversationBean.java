/*
 * A plain holder for one conversation row, with a getter and a setter per field and no logic.
 * Nothing is checked or defaulted here, so a text field that is never set stays null and a number
 * stays 0.
 */
package x.dating.api.model;

/**
 * One conversation of the list: the peer's profile id, name, photo and status, and the last
 * message. lastedMessageTime is a millisecond time kept as text.
 */
public class ConversationBean {
    /**
     * id is a number while profileId is text; these are separate keys, and neither is derived from
     * the other here.
     */
    private long id;
    private String profileId;
    private String name;
    private String mainPhoto;
    private String gender;
    private int status;
    private String lastedMessage;
    /**
     * Because the time is text, any arithmetic or ordering needs a parse first, and the reader
     * must handle a null or empty value.
     */
    private String lastedMessageTime;
    private String lastedMessageType;
    /**
     * A plain count with no bounds enforced; it is 0 until set.
     */
    private int unreadMessageCnt;
    /**
     * Whether the row's slide menu is open; set by the adapter, not by the server.
     */
    private boolean isOpen;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMainPhoto() {
        return mainPhoto;
    }

    public void setMainPhoto(String mainPhoto) {
        this.mainPhoto = mainPhoto;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLastedMessage() {
        return lastedMessage;
    }

    public void setLastedMessage(String lastedMessage) {
        this.lastedMessage = lastedMessage;
    }

    public String getLastedMessageTime() {
        return lastedMessageTime;
    }

    public void setLastedMessageTime(String lastedMessageTime) {
        this.lastedMessageTime = lastedMessageTime;
    }

    public String getLastedMessageType() {
        return lastedMessageType;
    }

    public void setLastedMessageType(String lastedMessageType) {
        this.lastedMessageType = lastedMessageType;
    }

    public int getUnreadMessageCnt() {
        return unreadMessageCnt;
    }

    public void setUnreadMessageCnt(int unreadMessageCnt) {
        this.unreadMessageCnt = unreadMessageCnt;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }
}
