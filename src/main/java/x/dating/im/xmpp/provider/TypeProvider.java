package x.dating.im.xmpp.provider;

import android.text.TextUtils;

import java.io.IOException;

import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import x.dating.im.xmpp.extension.TypeExtension;

public class TypeProvider extends ExtensionElementProvider<TypeExtension> {

    @Override
    public TypeExtension parse(XmlPullParser parser, int initialDepth)
            throws XmlPullParserException, IOException {
        TypeExtension expand = new TypeExtension();
        boolean done = false;
        while (!done) {
            // Attributes are only available on the opening tag, so during comes from there. Empty
            // or absent values never overwrite a value already set.
            String during = parser.getAttributeValue("", "during");
            if (!TextUtils.isEmpty(during)) {
                expand.setDuring(during);
            }
            int eventType = parser.next();
            // Text before the closing tag becomes the type.
            String text = parser.getText();
            if (text != null) {
                expand.setType(parser.getText());
            }

            if (eventType == XmlPullParser.END_TAG) {
                done = true;
            }
        }
        return expand;
    }
}
