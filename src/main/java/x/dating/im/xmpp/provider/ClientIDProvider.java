package x.dating.im.xmpp.provider;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import x.dating.im.xmpp.extension.ClientIDExtension;

public class ClientIDProvider extends ExtensionElementProvider<ClientIDExtension> {

    @Override
    public ClientIDExtension parse(XmlPullParser parser, int initialDepth)
            throws XmlPullParserException, IOException, SmackException {
        // Reads events until the first end tag and keeps the last non-null text as the CID. An
        // empty element leaves the CID unset.
        ClientIDExtension expand = new ClientIDExtension();
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            String text = parser.getText();
            if (text != null) {
                expand.setCID(parser.getText());
            }

            if (eventType == XmlPullParser.END_TAG) {
                done = true;
            }
        }
        return expand;
    }
}
