package x.dating.im.xmpp.provider;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import x.dating.im.xmpp.extension.ServerIDExtension;

public class ServerIDProvider extends ExtensionElementProvider<ServerIDExtension> {

    @Override
    public ServerIDExtension parse(XmlPullParser parser, int initialDepth)
            throws XmlPullParserException, IOException, SmackException {
        // Stores the SID as raw text, whereas ReceiptsProvider parses its sid as a long. An empty
        // element leaves the SID unset.
        ServerIDExtension expand = new ServerIDExtension();
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            String text = parser.getText();
            if (text != null) {
                expand.setSID(parser.getText());
            }

            if (eventType == XmlPullParser.END_TAG) {
                done = true;
            }
        }
        return expand;
    }
}
