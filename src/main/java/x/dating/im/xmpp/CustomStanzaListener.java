/*
 * Watches all stanzas for server receipts. For each Message on which MessageParserService finds a
 * ReceiptsExtension, it passes the client ID, server ID, code and message type to
 * IMService.processMessageReceipts. Non-message stanzas and messages without a receipt are
 * ignored.
 */
package x.dating.im.xmpp;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

import x.dating.im.IMService;
import x.dating.im.MessageParserService;
import x.dating.im.xmpp.extension.ReceiptsExtension;

public class CustomStanzaListener implements StanzaListener {

    @Override
    public void processStanza(Stanza packet) {
        if (packet instanceof Message) {
            Message message = (Message) packet;
            ReceiptsExtension receiptsExtension = MessageParserService.getInstance().getReceiptsExtension(message);
            if (receiptsExtension != null) {
                //服务器回执
                IMService.getInstance().processMessageReceipts(
                        receiptsExtension.getCID(),
                        receiptsExtension.getSID(),
                        receiptsExtension.getCode(),
                        message.getType());
            }
        }
    }
}
