package x.dating.im.xmpp.iq;

import org.jivesoftware.smack.packet.IQ;

/**
 * Asks for one contact to be deleted; the sid passed in is sent as contactID.
 */
public class DeleteContactSendIQ extends IQ {

    public static String ElementName = "delete";
    public static String NameSpace = "custom:iq:contact:delete";

    private long userID;

    public DeleteContactSendIQ(long sid) {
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
