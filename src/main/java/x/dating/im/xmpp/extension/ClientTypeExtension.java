/*
 * Smack extension element that writes a client type string as the text of a client element in the
 * custom:message:client namespace. The value starts empty, so until setClientType is called, toXML
 * yields an element with no text.
 */
package x.dating.im.xmpp.extension;

import org.jivesoftware.smack.packet.ExtensionElement;

public class ClientTypeExtension implements ExtensionElement {

    public static String ElementName = "client";
    public static String NameSpace = "custom:message:client";

    private String clientType = "";

    public ClientTypeExtension() {

    }

    @Override
    public String getElementName() {
        return ElementName;
    }

    @Override
    public String getNamespace() {
        return NameSpace;
    }

    @Override
    public String toXML(String enclosingNamespace) {
        return "<" + ElementName + " xmlns=\"" + NameSpace + "\">" + clientType + "</" + ElementName + ">";
    }

    public String getClientType() {
        return this.clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }
}
