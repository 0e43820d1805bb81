package x.dating.im.xmpp.iq;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

import x.dating.api.model.MessageBean;

/**
 * Holds unread messages. Unlike the other result IQs, it declares its own element name and
 * namespace.
 */
public class UnreadMsgListResultIQ extends IQ {
    public static String ElementName = "unread";
    public static String NameSpace = "urn:xmpp:archive";

    public List<MessageBean> list;

    public UnreadMsgListResultIQ() {
        super(ElementName, NameSpace);
    }

    /**
     * Never returns null. An unset list yields a fresh empty list, so anything added to that list
     * is not kept.
     */
    public List<MessageBean> getList() {
        return list == null ? new ArrayList<>() : list;
    }

    public void setList(List<MessageBean> list) {
        this.list = list;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.setEmptyElement();
        return xml;
    }
}
