/*
 * Smack extension element that writes a time string as the text of a time element in the
 * jabber:client namespace. setTime supplies the value written into the element.
 */
package x.dating.im.xmpp.extension;

import org.jivesoftware.smack.packet.ExtensionElement;

public class TimeExtension implements ExtensionElement {

    public static String ElementName = "time";
    public static String NameSpace = "jabber:client";

    private String time;

    public TimeExtension() {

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
        return "<" + ElementName + " xmlns=\"" + NameSpace + "\">" + time + "</" + ElementName + ">";
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
