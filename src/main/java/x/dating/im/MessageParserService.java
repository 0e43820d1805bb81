/*
 * Reads custom fields from incoming Smack messages: receipt ids from the message XML, time and
 * type from registered extensions, and sender and receiver account ids from the JIDs via
 * IMService.getUserID. It is a stateless singleton, and the getters fall back to defaults when an
 * extension is missing.
 */
package x.dating.im;

import android.util.Xml;

import java.io.StringReader;

import org.jivesoftware.smack.packet.Message;
import org.xmlpull.v1.XmlPullParser;

import x.dating.im.xmpp.MessageType;
import x.dating.im.xmpp.extension.ReceiptsExtension;
import x.dating.im.xmpp.extension.TimeExtension;
import x.dating.im.xmpp.extension.TypeExtension;

public class MessageParserService {
    private static volatile MessageParserService mInstance;

    private MessageParserService() {

    }

    public static MessageParserService getInstance() {
        if (null == mInstance) {
            synchronized (MessageParserService.class) {
                if (null == mInstance) {
                    mInstance = new MessageParserService();
                }
            }
        }
        return mInstance;
    }

    public ReceiptsExtension getReceiptsExtension(Message message) {
        return parseMessage(message);
    }

    /**
     * Serialises the message and walks it with a pull parser. A cID element supplies the client
     * id; the type element supplies csType and sets during to 8. The server id is the receiver's
     * account id, parsed outside the try, so a receiver JID without the underscore-and-digits form
     * throws NumberFormatException to the caller. Parse errors are logged, and the partly filled
     * object is still used. The result is returned only when the message carries the received
     * extension in the custom receipts namespace; otherwise it is null.
     */
    private ReceiptsExtension parseMessage(Message mMessmessage) {
        String xml = mMessmessage.toXML("custom:message:receipts").toString();
        XmlPullParser pullParser = Xml.newPullParser();
        ReceiptsExtension receiptsExtension = new ReceiptsExtension();
        receiptsExtension.setSID(Long.parseLong(IMService.getUserID(mMessmessage.getTo())));
        try {
            pullParser.setInput(new StringReader(xml));
            int event = pullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if ("cID".equals(pullParser.getName())) {
                            receiptsExtension.setCID(pullParser.nextText());
                        } else if (TypeExtension.ElementName.equals(pullParser.getName())) {
                            receiptsExtension.setCsType(pullParser.nextText());
                            receiptsExtension.setDuring(8L);
                        }
                        break;
                }
                event = pullParser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mMessmessage.hasExtension("received", "custom:message:receipts") ? receiptsExtension : null;
    }

    public String getTime(Message mMessmessage) {
        TimeExtension timeExtension = (TimeExtension) mMessmessage.getExtension(TimeExtension.ElementName, TimeExtension.NameSpace);
        if (timeExtension != null) {
            return timeExtension.getTime();
        }
        return "";
    }


    /**
     * Without a type extension the message is treated as text, via MessageType.TXT's string.
     */
    public String getType(Message mMessmessage) {
        TypeExtension typeExtension = (TypeExtension) mMessmessage.getExtension(TypeExtension.ElementName, TypeExtension.NameSpace);
        if (typeExtension != null) {
            return typeExtension.getType();
        } else {
            return MessageType.TXT.toString();
        }
    }

    /**
     * Without a type extension the duration is "0".
     */
    public String getDuring(Message mMessmessage) {
        TypeExtension typeExtension = (TypeExtension) mMessmessage.getExtension(TypeExtension.ElementName, TypeExtension.NameSpace);
        if (typeExtension != null) {
            return typeExtension.getDuring();
        } else {
            return "0";
        }
    }

    /**
     * The sender's account id comes from its JID, so christian_42@host gives 42. A JID without
     * that form yields an empty string, which Long.parseLong rejects with NumberFormatException.
     */
    public long getSenderID(Message mMessmessage) {
        IMService.getInstance();
        return Long.parseLong(IMService.getUserID(mMessmessage.getFrom()));
    }

    public long getReceiverID(Message mMessmessage) {
        IMService.getInstance();
        return Long.parseLong(IMService.getUserID(mMessmessage.getTo()));
    }
}
