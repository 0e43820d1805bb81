/*
 * Smack extension element for a message type and a duration. toXML writes the type as element text
 * and the duration as the during attribute of a cs-type element in the custom:message:type
 * namespace. Both values come from the two-argument constructor or from the setters.
 */
package x.dating.im.xmpp.extension;

import org.jivesoftware.smack.packet.ExtensionElement;

public class TypeExtension implements ExtensionElement {

    public static String ElementName = "cs-type";
    public static String NameSpace = "custom:message:type";
    private String type;

    //语音时长
    public static final String ATTR_DURING = "during";

    private String during;

    public TypeExtension() {

    }

    public TypeExtension(String type, String during) {

        this.type = type;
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

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDuring() {
        return during;
    }

    public void setDuring(String during) {
        this.during = during;
    }

    @Override
    public String toXML(String enclosingNamespace) {
        // Example: new TypeExtension("2", "15") renders <cs-type xmlns="custom:message:type"
        // during="15">2</cs-type>.
        return "<" + ElementName + " xmlns=\"" + NameSpace + "\" " + ATTR_DURING + "=\"" + during + "\">" + type + "</" + ElementName + ">";
    }
}
