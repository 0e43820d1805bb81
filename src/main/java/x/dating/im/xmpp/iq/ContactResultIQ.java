package x.dating.im.xmpp.iq;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;

import x.dating.api.model.ConversationBean;

/**
 * Reply to ContactSendIQ, reusing its element name and namespace. list stays null until a provider
 * sets it.
 */
public class ContactResultIQ extends IQ {
    public List<ConversationBean> list;

    public ContactResultIQ() {
        super(ContactSendIQ.ElementName,ContactSendIQ.NameSpace);
    }

    public List<ConversationBean> getList() {
        return list;
    }

    public void setList(List<ConversationBean> list) {
        this.list = list;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.setEmptyElement();
        return xml;
    }
}
