/*
 * Smack extension element that writes a free-form extra string as the text of an extra element in
 * the jabber:client namespace. The value starts empty, so until setExtra is called, toXML yields
 * an element with no text.
 */
package x.dating.im.xmpp.extension;

import org.jivesoftware.smack.packet.ExtensionElement;

public class ExtraExtension implements ExtensionElement {

    public static String ElementName = "extra";
    public static String NameSpace = "jabber:client";

    private String extra = "";

    public ExtraExtension() {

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
        return "<" + ElementName + " xmlns=\"" + NameSpace + "\">" + extra + "</" + ElementName + ">";
    }


    public String getExtra() {
        return this.extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
