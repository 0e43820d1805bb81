package x.dating.im.xmpp.provider;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import x.dating.im.xmpp.extension.ClientIDExtension;
import x.dating.im.xmpp.extension.ReceiptsExtension;
import x.dating.im.xmpp.extension.ServerIDExtension;
import x.dating.im.xmpp.extension.TimeExtension;

public class ReceiptsProvider extends ExtensionElementProvider<ReceiptsExtension> {

    @Override
    public ReceiptsExtension parse(XmlPullParser parser, int initialDepth)
            throws XmlPullParserException, IOException, SmackException {
        // Expects the parser on the received start tag. Its attributes, looked up by the
        // ElementName constants, fill cid, sid and time.
        ReceiptsExtension expand = new ReceiptsExtension();
        boolean done = false;
        while (!done) {
            // Reads the current event before advancing, unlike the text providers, so the received
            // start tag itself is handled.
            int eventType = parser.getEventType();
            String name = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("received".equals(name)) {
                        String cid = parser.getAttributeValue(null,ClientIDExtension.ElementName);
                        String sid = parser.getAttributeValue(null, ServerIDExtension.ElementName);
                        String time = parser.getAttributeValue(null, TimeExtension.ElementName);
                        expand.setCID(cid);
                        // A missing or non-numeric sid throws NumberFormatException and aborts the
                        // parse.
                        expand.setSID(Long.parseLong(sid));
                        expand.setTime(time);
                    }
                    break;

                case XmlPullParser.END_TAG:
                    // Any end tag ends the loop and leaves the parser on it.
                    done = true;
                    break;
            }

            if (!done)
                parser.next();
        }
        return expand;
    }
}
