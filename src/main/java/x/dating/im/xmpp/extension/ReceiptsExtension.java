/*
 * Smack extension element describing a message receipt. It holds server ID, client ID, code, time,
 * type and duration, and toXML renders them all as attributes of an empty received element in the
 * custom:message:receipts namespace. CustomStanzaListener reads the client ID, server ID and code
 * from it.
 */
package x.dating.im.xmpp.extension;

import org.jivesoftware.smack.packet.ExtensionElement;

public class ReceiptsExtension implements ExtensionElement {

    public final static String NameSpace = "custom:message:receipts"; // 总的命名空间

    public final static String ElementName = "received"; // 节点

    /**
     * Attribute name for the client ID; it matches the cID attribute that toXML writes.
     */
    public static final String ATTR_C_ID = "cID";
    private String cID = "";

    /**
     * Stays -1 until setSID is called; the string fields start empty and during starts at 0.
     */
    private long sID = -1;
    private String code = "";
    private String time = "";
    private String csType = "";
    private long during = 0;

    @Override
    public String toXML(String enclosingNamespace) {
        final String f = "<%s xmlns=\"%s\" sID=\"%s\" cID=\"%s\" code=\"%s\" csType=\"%s\" during=\"%s\" time=\"%s\"></%s>";
        // The arguments fill the placeholders in order. With default values the attributes read
        // sID="-1" cID="" code="" csType="" during="0" time="".
        return String.format(f, ElementName, NameSpace, sID, cID, code, csType,during, time, ElementName);
    }

    public long getSID() {
        return sID;
    }

    public void setSID(long sID) {
        this.sID = sID;
    }

    public String getCID() {
        return cID;
    }

    public void setCID(String cID) {
        this.cID = cID;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCsType() {
        return csType;
    }

    public void setCsType(String csType) {
        this.csType = csType;
    }

    public long getDuring() {
        return during;
    }

    public void setDuring(long during) {
        this.during = during;
    }

    @Override
    public String getElementName() {
        return ElementName;
    }

    @Override
    public String getNamespace() {
        return NameSpace;
    }


}
