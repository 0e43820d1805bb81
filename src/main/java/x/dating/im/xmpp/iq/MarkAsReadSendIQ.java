package x.dating.im.xmpp.iq;

import org.jivesoftware.smack.packet.IQ;

/**
 * Marks one contact's messages as read; the sid passed in is sent as contactID.
 */
public class MarkAsReadSendIQ extends IQ {

    public static String ElementName = "mark";
    public static String NameSpace = "custom:iq:message:mark:read";

    private long userID;

    public MarkAsReadSendIQ(long sid) {
        super(ElementName,NameSpace);
        this.userID = sid;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xmlBuilder) {
        xmlBuilder.rightAngleBracket();
        xmlBuilder.append("<contactID>"+ userID +"</contactID>");
        return xmlBuilder;
    }
}
