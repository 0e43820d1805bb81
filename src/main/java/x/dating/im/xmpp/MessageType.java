/*
 * Maps message body type codes to constants. getTYPE scans the values for an equal code and falls
 * back to UNDEFINED.
 */
package x.dating.im.xmpp;

public enum MessageType {

    //消息体类型
    TXT("0"),
    IMAGE("1"),
    AUDIO("2"),
    SYS_INFO("3"),
    FEEDBACK("4"),
    UNDEFINED("-1");

    private String code;

    MessageType(String code) {

        this.code = code;
    }

    /**
     * Example: "1" gives IMAGE, while "9" or null gives UNDEFINED, since equals(null) is false.
     */
    public static MessageType getTYPE(String code) {
        for (MessageType type : values())
            if (type.code.equals(code))
                return type;
        return UNDEFINED;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the code, so "" + AUDIO is "2"; use name() to get "AUDIO".
     */
    public String toString() {
        return code;
    }
}
