package x.dating.im.xmpp.provider;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import x.dating.im.xmpp.extension.ExtraExtension;

public class ExtraProvider extends ExtensionElementProvider<ExtraExtension> {

    @Override
    public ExtraExtension parse(XmlPullParser parser, int initialDepth)
            throws XmlPullParserException, IOException, SmackException {
        // Keeps the last text before the first end tag. An empty element leaves extra unset.
        ExtraExtension expand = new ExtraExtension();
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            String text = parser.getText();
            if (text != null) {
                expand.setExtra(parser.getText());
            }

            if (eventType == XmlPullParser.END_TAG) {
                done = true;
            }
        }
        return expand;
    }
}
