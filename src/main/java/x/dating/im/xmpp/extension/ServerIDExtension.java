/*
 * Smack extension element that writes a server ID string, empty by default, as the text of an sID
 * element in the jabber:client namespace. Here the ID is a String, while ReceiptsExtension keeps
 * its sID as a long.
 */
package x.dating.im.xmpp.extension;

import org.jivesoftware.smack.packet.ExtensionElement;

public class ServerIDExtension implements ExtensionElement {

    public static String ElementName = "sID";
    public static String NameSpace = "jabber:client";

    private String sID = "";

    public ServerIDExtension() {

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
        return "<" + ElementName + " xmlns=\"" + NameSpace + "\">" + sID + "</" + ElementName + ">";
    }


    public String getSID() {
        return sID;
    }

    public void setSID(String sID) {
        this.sID = sID;
    }
}
