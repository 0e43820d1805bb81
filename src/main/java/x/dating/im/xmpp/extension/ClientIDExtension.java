/*
 * Smack extension element carrying a client message ID. Each new instance takes a random UUID
 * string, which setCID can replace. toXML writes the ID as the text of a cID element in the
 * custom:message:id namespace.
 */
package x.dating.im.xmpp.extension;

import java.util.UUID;

import org.jivesoftware.smack.packet.ExtensionElement;

public class ClientIDExtension implements ExtensionElement {

    public static String ElementName = "cID";
    public static String NameSpace = "custom:message:id";

    private String cID;

    public ClientIDExtension() {
        cID = UUID.randomUUID().toString();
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
        // enclosingNamespace is ignored; the xmlns attribute is always written.
        return "<" + ElementName + " xmlns=\"" + NameSpace + "\">" + cID + "</" + ElementName + ">";
    }

    public String getCID() {
        return cID;
    }

    public void setCID(String cID) {
        this.cID = cID;
    }
}
