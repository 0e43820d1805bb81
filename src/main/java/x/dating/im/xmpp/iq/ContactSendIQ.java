package x.dating.im.xmpp.iq;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;

/**
 * Requests contacts. count is always sent, while minMessageID is sent only when it is above zero.
 */
public class ContactSendIQ extends IQ {

    public static String ElementName = "query";
    public static String NameSpace = "custom:iq:contact:query";

    private long minMessageID;
    private int count;
    private boolean extensionsAdded;

    public ContactSendIQ(long minMessageID,int count) {
        super(ElementName,NameSpace);
        this.minMessageID = minMessageID;
        this.count = count;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xmlBuilder) {
        // A zero or negative minMessageID leaves the element out of the request entirely.
        if (minMessageID > 0 && !extensionsAdded)
            addExtension(new ExtensionElement() {

                @Override
                public CharSequence toXML(String enclosingNamespace) {
                    return "<minMessageID>" + minMessageID + "</minMessageID>";
                }

                @Override
                public String getElementName() {
                    return "minMessageID";
                }

                @Override
                public String getNamespace() {
                    return null;
                }
            });

        // Both child elements return no namespace of their own, so in the XML they fall under the
        // default namespace declared on the enclosing query.
        if (!extensionsAdded)
        addExtension(new ExtensionElement() {

            @Override
            public CharSequence toXML(String enclosingNamespace) {
                return "<count>" + count + "</count>";
            }

            @Override
            public String getElementName() {
                return "count";
            }

            @Override
            public String getNamespace() {
                return null;
            }
        });
        extensionsAdded = true;
        // Closes the opening query tag; Smack writes the added extensions as children after it.
        xmlBuilder.rightAngleBracket();
        return xmlBuilder;
    }
}
