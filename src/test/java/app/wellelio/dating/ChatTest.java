package app.wellelio.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.annotation.Subscribe;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.wellelio.dating.im.ChatActivityApp;
import x.dating.api.XClient;
import x.dating.api.model.MessageBean;
import x.dating.api.model.ProfileBean;
import x.dating.im.IMService;
import x.dating.im.event.EventMessageReceipts;
import x.dating.lib.app.XApp;
import x.dating.lib.crypt.Base64;
import x.dating.lib.model.CUserBean;
import x.dating.lib.rxbus.XEventBus;

/** Jobs E1 and E2: the conversation list and the chat, over the stand-in chat server. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private static final String DOMAIN = "chat.wellelio.example";

    private final List<XMPPTCPConnection> peers = new CopyOnWriteArrayList<>();

    /** The server's settings point the app's chat connection at this machine, as after a first start. */
    @Before
    public void serverSettings() {
        AppDriver.cacheServerSettings();
    }

    @After
    public void settle() throws Exception {
        for (XMPPTCPConnection peer : peers) {
            peer.disconnect();
        }
        AppDriver.settle();
    }

    /** Caches the registered member as the signed-in one, as sign-in does (randomStr: the Base64 of the password). */
    private static void signIn(ProfileBean profile) {
        CUserBean user = new CUserBean();
        user.setId(profile.getId());
        user.setToken(profile.getToken());
        user.setName(profile.getName());
        user.setRandomStr(Base64.encode("secret1".getBytes()));
        user.setMainPhoto("https://wellelio-media.s3.amazonaws.com/me.jpg");
        XApp.getInstance().cacheUser(user);
    }

    /** The other member on a device of their own: a chat connection as the app makes it; collects what reaches it. */
    private XMPPTCPConnection peer(ProfileBean member, List<Message> received) throws Exception {
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(DOMAIN).setHostAddress(InetAddress.getByName(DOMAIN)).setPort(5222).setResource("mobile")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).setSendPresence(false).build());
        connection.connect();
        connection.login("christian_" + member.getId(), Base64.encode("secret1".getBytes()));
        ChatManager.getInstanceFor(connection).addIncomingListener((from, message, chat) -> received.add(message));
        peers.add(connection);
        return connection;
    }

    /** A text message as the app sends one (body, client id, cs-type). */
    private static void send(XMPPTCPConnection from, ProfileBean to, String text) throws Exception {
        Message message = new Message(JidCreate.entityBareFrom("christian_" + to.getId() + "@" + DOMAIN), text);
        message.setType(Message.Type.chat);
        message.addExtension(StandardExtensionElement.builder("cID", "custom:message:id").setText(text.hashCode() + "").build());
        message.addExtension(StandardExtensionElement.builder("cs-type", "custom:message:type").addAttribute("during", "0").setText("0").build());
        from.sendStanza(message);
    }

    /** The server receipts the app's chat connection hands on. */
    public static final class Receipts {
        final List<EventMessageReceipts> got = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(EventMessageReceipts receipt) {
            got.add(receipt);
        }
    }

    private static void tap(View view) throws InterruptedException {
        Thread.sleep(450);
        view.performClick();
        AppDriver.idle();
    }

    private static void waitForText(Activity activity, String text) {
        AppDriver.waitFor(() -> AppDriver.visibleTexts(activity).contains(text));
    }

    private static int unread() throws Exception {
        return XClient.getUnreadMsg().execute().body().getRes();
    }

    @Test
    public void conversationListAndTextChatBetweenTwoMembers() throws Exception {
        ProfileBean ann = AppDriver.register("ann.chat@example.com", "secret1");
        ProfileBean ben = AppDriver.register("ben.chat@example.com", "secret1");
        List<Message> atBen = new CopyOnWriteArrayList<>();
        XMPPTCPConnection benPhone = peer(ben, atBen);
        // Ann is offline: the message waits for her on the server.
        send(benPhone, ann, "Hi Ann");

        signIn(ann);
        Activity main = AppDriver.launch();
        tap(main.findViewById(R.id.vIMCon));
        waitForText(main, "Hi Ann");
        assertTrue(AppDriver.visibleTexts(main).contains("ben.chat"));
        assertTrue(AppDriver.visibleTexts(main).contains("1"));

        // A message arriving over Ann's chat connection raises the row's count.
        AppDriver.waitFor(() -> IMService.getInstance().isConnectedServer());
        send(benPhone, ann, "Are you there?");
        waitForText(main, "Are you there?");
        assertTrue(AppDriver.visibleTexts(main).contains("2"));

        // The row opens the chat with Ben: the history, then Ann's answer goes to Ben.
        RecyclerView list = main.findViewById(R.id.mRecyclerView);
        tap(list.getChildAt(0).findViewById(R.id.mRootViewLayout));
        Intent toChat = AppDriver.nextStarted();
        assertEquals(ChatActivityApp.class.getName(), toChat.getComponent().getClassName());
        Activity chat = AppDriver.start(toChat);
        waitForText(chat, "Are you there?");
        assertTrue(AppDriver.visibleTexts(chat).contains("Hi Ann"));

        Receipts receipts = new Receipts();
        XEventBus.getInstance().register(receipts);
        ((EditText) chat.findViewById(R.id.etContent)).setText("Hello Ben");
        tap(chat.findViewById(R.id.btnSend));
        AppDriver.waitFor(() -> !atBen.isEmpty() && !receipts.got.isEmpty());
        assertEquals("Hello Ben", atBen.get(0).getBody());
        // The server's receipt names the message; it stays shown as sent.
        ListView rows = chat.findViewById(R.id.mChatListView);
        MessageBean sent = (MessageBean) rows.getAdapter().getItem(rows.getAdapter().getCount() - 1);
        assertEquals("Hello Ben", sent.getBody());
        assertEquals(sent.getId(), receipts.got.get(0).getcId());
        AppDriver.idle();
        assertEquals(1, sent.getSendState());

        // Leaving the chat marks Ben's messages read.
        assertEquals(2, unread());
        chat.onBackPressed();
        AppDriver.waitFor(() -> {
            try {
                return unread() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
