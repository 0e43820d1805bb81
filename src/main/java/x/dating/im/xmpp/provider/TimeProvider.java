package x.dating.im.xmpp.provider;

import java.io.IOException;

import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import x.dating.im.xmpp.extension.TimeExtension;

public class TimeProvider extends ExtensionElementProvider<TimeExtension> {

    @Override
    public TimeExtension parse(XmlPullParser parser, int initialDepth)
            throws XmlPullParserException, IOException {
        // Keeps the last text before the first end tag as the time. An empty element leaves the
        // time unset.
        TimeExtension expand = new TimeExtension();
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            String text = parser.getText();
            if (text != null) {
                expand.setTime(parser.getText());
            }

            if (eventType == XmlPullParser.END_TAG) {
                done = true;
            }
        }
        return expand;
    }
}
