package x.dating.im.xmpp.provider;

import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

import x.dating.im.xmpp.iq.DeleteContactResultIQ;

public class DeleteContactProvider extends IQProvider {

    @Override
    public Element parse(XmlPullParser parser, int initialDepth) throws Exception {
        return new DeleteContactResultIQ();
    }
}
