package x.dating.im.xmpp.provider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import x.dating.api.model.ConversationBean;
import x.dating.im.xmpp.iq.ContactResultIQ;

public class ContactProvider extends IQProvider {
    @Override
    public Element parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        // Walks from the query start tag to its matching end tag. It builds one ConversationBean
        // per item and reads only userID from each.
        ContactResultIQ iq = new ContactResultIQ();
        List<ConversationBean> list = null ;
        ConversationBean bean = null;

        boolean done = false;
        int eventType = parser.getEventType();
        while (!done) {
            String name = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // Each query start tag creates a new list, so the list stays null if query
                    // never opens.
                    if ("query".equals(name)) {
                        list = new ArrayList<>();
                    } else if("item".equals(name)) {
                        bean = new ConversationBean();
                    } else if ("userID".equals(name)) {
                        // nextText moves the parser to the end tag of userID. A non-numeric value
                        // throws NumberFormatException.
                        bean.setId(Long.parseLong(parser.nextText()));
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if ("item".equals(name)) {
                        list.add(bean);
                    } else if ("query".equals(name)) {
                        done = true;
                    }
                    break;
            }
            // Stops advancing once query closes, so the parser is left on that end tag.
            if (!done)
                eventType = parser.next();
        }

        iq.setList(list);
        return iq;
    }

}
