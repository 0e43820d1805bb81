package x.dating.im.xmpp.iq;

import org.jivesoftware.smack.packet.IQ;

/**
 * Empty acknowledgement for DeleteContactSendIQ, sharing its element name and namespace.
 */
public class DeleteContactResultIQ extends IQ {

    public DeleteContactResultIQ() {
        super(DeleteContactSendIQ.ElementName,DeleteContactSendIQ.NameSpace);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.setEmptyElement();
        return xml;
    }
}
