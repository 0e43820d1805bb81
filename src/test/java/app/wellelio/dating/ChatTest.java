/*
 * Runs the chat flows end to end on the test server. Each test registers members and opens Smack
 * connections of their own to play the other member's phone. It then drives the app's conversation
 * list and ChatActivityApp under Robolectric, with native graphics so screenshots hold real
 * pixels. Messages are built as the app sends them, with a cID and a cs-type extension, and
 * results are checked both on screen and through XClient calls to the server. After each test, the
 * peer connections collected in peers are disconnected and the app's own chat connection is
 * closed, and the test waits until it reports disconnected.
 */
package app.wellelio.dating;

import static app.wellelio.dating.AppDriver.allow;
import static app.wellelio.dating.AppDriver.confirm;
import static app.wellelio.dating.AppDriver.dialog;
import static app.wellelio.dating.AppDriver.pickPicture;
import static app.wellelio.dating.AppDriver.signIn;
import static app.wellelio.dating.AppDriver.tap;
import static app.wellelio.dating.AppDriver.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.hwangjr.rxbus.annotation.Subscribe;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.wellelio.dating.im.ChatActivityApp;
import stub.server.StubServer;
import x.dating.api.XClient;
import x.dating.api.model.MessageBean;
import x.dating.api.model.ProfileBean;
import x.dating.api.response.PostLoginRes;
import x.dating.im.IMService;
import x.dating.im.MessageParserService;
import x.dating.im.event.EventMessageReceipts;
import x.dating.lib.afinal.ACache;
import x.dating.lib.app.XApp;
import x.dating.lib.badgeview.QBadgeView;
import x.dating.lib.crypt.Base64;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.PackageUtils;
import x.dating.lib.utils.RateUsUtils;

/** Jobs E1 and E2: the conversation list and the chat, over the stand-in chat server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {

    /**
     * Used in every JID and, in peer(), also resolved as a host name, so the machine running the
     * tests must be able to resolve it.
     */
    private static final String DOMAIN = "chat.wellelio.example";

    /**
     * Every connection opened by peer() in a test is added here so that settle() can disconnect it
     * afterwards.
     */
    private final List<XMPPTCPConnection> peers = new CopyOnWriteArrayList<>();

    /** The server's settings point the app's chat connection at this machine, as after a first start. */
    @Rule
    public final TestRule serverSettings = AppDriver.serverSettings();

    /**
     * Peers go first, then the app's own connection; waiting for isConnectedServer to turn false
     * keeps the next test's sign-in from finding the old connection open.
     */
    @After
    public void settle() throws Exception {
        for (XMPPTCPConnection peer : peers) {
            peer.disconnect();
        }
        // The member signs out: the app's chat connection closes (the next test signs in another).
        IMService.getInstance().closeConnection();
        AppDriver.waitFor(() -> !IMService.getInstance().isConnectedServer());
    }

    /** The other member on a device of their own: a chat connection as the app makes it; collects what reaches it. */
    private XMPPTCPConnection peer(ProfileBean member, List<Message> received) throws Exception {
        // Port 5222, resource "mobile", no TLS and no initial presence are used, so the peer
        // connects without being announced as present.
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(DOMAIN).setHostAddress(InetAddress.getByName(DOMAIN)).setPort(5222).setResource("mobile")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).setSendPresence(false).build());
        connection.connect();
        // The user name is "christian_" followed by the member id, and the password is sent
        // Base64-encoded. This works only because every member in this class is registered with
        // "secret1".
        connection.login("christian_" + member.getId(), Base64.encode("secret1".getBytes()));
        // The listener runs on Smack's own threads, so the list passed in must be safe for
        // concurrent use; every caller passes a CopyOnWriteArrayList.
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

    /**
     * The server's unread count for whichever member is signed in at the time of the call.
     */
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
        // From the start the Messages tab's badge shows the server's unread count, drawn on the tab bar.
        View tab = main.findViewById(R.id.vIMCon);
        // The badge count comes from the server's unread count before any chat connection is
        // needed.
        AppDriver.waitFor(() -> AppDriver.badge(tab) == 1);
        Bitmap shot = BitmapFactory.decodeFile(AppDriver.screenshot(main, "main-unread").getPath());
        int[] at = new int[2];
        // The tab's position in the window is used as the starting point in the screenshot, so the
        // scan covers only the tab's own width and height.
        tab.getLocationInWindow(at);
        int badgePixels = 0;
        for (int x = at[0]; x < at[0] + tab.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + tab.getHeight(); y++) {
                // A pixel counts only if its ARGB value equals 0xFFE84E40 exactly; one matching
                // pixel anywhere on the tab is enough to pass.
                badgePixels += shot.getPixel(x, y) == 0xFFE84E40 ? 1 : 0;
            }
        }
        assertTrue(badgePixels > 0);
        tap(tab);
        waitForText(main, "Hi Ann");
        assertTrue(AppDriver.visibleTexts(main).contains("ben.chat"));
        assertTrue(AppDriver.visibleTexts(main).contains("1"));
        // The tab's badge counts the unread messages.
        QBadgeView badge = (QBadgeView) main.findViewById(R.id.vIMCon).getTag();
        AppDriver.waitFor(() -> (int) ReflectionHelpers.getField(badge, "mBadgeNumber") == 1);

        // A message arriving over Ann's chat connection raises the row's count.
        AppDriver.waitFor(() -> IMService.getInstance().isConnectedServer());
        send(benPhone, ann, "Are you there?");
        waitForText(main, "Are you there?");
        assertTrue(AppDriver.visibleTexts(main).contains("2"));
        assertEquals(2, (int) ReflectionHelpers.getField(badge, "mBadgeNumber"));

        // The row opens the chat with Ben: the history, then Ann's answer goes to Ben.
        RecyclerView list = main.findViewById(R.id.mRecyclerView);
        // Row 0 is Ben's conversation, the only one; the tap goes to the row's root layout, which
        // opens the chat.
        tap(list.getChildAt(0).findViewById(R.id.mRootViewLayout));
        Intent toChat = AppDriver.nextStarted();
        assertEquals(ChatActivityApp.class.getName(), toChat.getComponent().getClassName());
        Activity chat = AppDriver.start(toChat);
        waitForText(chat, "Are you there?");
        assertTrue(AppDriver.visibleTexts(chat).contains("Hi Ann"));

        Receipts receipts = new Receipts();
        // Registered before sending so that the receipt for "Hello Ben" cannot arrive before the
        // subscriber exists.
        XEventBus.getInstance().register(receipts);
        // A body of only a space and a newline is blank: nothing goes to Ben.
        ((EditText) chat.findViewById(R.id.etContent)).setText(" \n");
        tap(chat.findViewById(R.id.btnSend));
        ((EditText) chat.findViewById(R.id.etContent)).setText("Hello Ben");
        tap(chat.findViewById(R.id.btnSend));
        AppDriver.waitFor(() -> !atBen.isEmpty() && !receipts.got.isEmpty());
        // atBen.get(0) being "Hello Ben" also shows the blank " \n" body sent first never reached
        // Ben.
        assertEquals("Hello Ben", atBen.get(0).getBody());
        // The server's receipt names the message; it stays shown as sent.
        ListView rows = chat.findViewById(R.id.mChatListView);
        // The last adapter item is the message just sent; its id must match the cId the server's
        // receipt carries.
        MessageBean sent = (MessageBean) rows.getAdapter().getItem(rows.getAdapter().getCount() - 1);
        assertEquals("Hello Ben", sent.getBody());
        assertEquals(sent.getId(), receipts.got.get(0).getcId());
        // Runs queued main-thread work so the receipt's effect on the message bean has been
        // applied before sendState is read.
        AppDriver.idle();
        assertEquals(1, sent.getSendState());

        // Leaving the chat marks Ben's messages read.
        assertEquals(2, unread());
        chat.onBackPressed();
        // The condition cannot throw checked exceptions, so a failed server call is rethrown as an
        // AssertionError and fails the test.
        AppDriver.waitFor(() -> {
            try {
                return unread() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // Back on the list, the row's slide-out delete removes the conversation.
        AppDriver.waitFor(() -> !AppDriver.visibleTexts(main).contains("2"));
        // The slide-out delete button is reached directly in row 0's views, so no swipe gesture is
        // needed.
        tap(list.getChildAt(0).findViewById(R.id.btnDelete));
        waitForText(main, main.getString(R.string.tips_conversion_empty));
        assertTrue(XClient.getConversationList(1, 15).execute().body().getRes().isEmpty());
    }

    /**
     * Opens the Messages tab (which signs in to the chat server), then the chat with the member as a
     * profile or card does (AppUtils.toChat); returns its controller.
     */
    private static ActivityController<ChatActivityApp> openChat(Activity from, ProfileBean with) throws InterruptedException {
        // Tapping the Messages tab is what starts the app's chat connection, which the wait below
        // needs.
        tap(from.findViewById(R.id.vIMCon));
        AppUtils.toChat(from, with);
        Intent intent = AppDriver.nextStarted();
        assertEquals(ChatActivityApp.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume. The controller is returned
        // so a test can drive its lifecycle later.
        ActivityController<ChatActivityApp> chat = Robolectric.buildActivity(ChatActivityApp.class, intent).setup();
        AppDriver.waitFor(() -> IMService.getInstance().isConnectedServer());
        AppDriver.idle();
        return chat;
    }

    /**
     * The first page of 15 messages of the conversation with the given member, as seen by whoever
     * is signed in.
     */
    private static List<MessageBean> history(ProfileBean with) throws Exception {
        return XClient.getMessageList("" + with.getId(), 1, 15).execute().body().getRes();
    }

    private static void sendText(Activity chat, String text) throws InterruptedException {
        ((EditText) chat.findViewById(R.id.etContent)).setText(text);
        tap(chat.findViewById(R.id.btnSend));
    }

    @Test
    public void withoutGoldSendOpensBillingAndRatingForAFreeMessageUnlocksIt() throws Exception {
        ProfileBean cara = AppDriver.register("cara.chat@example.com", "secret1");
        ProfileBean dave = AppDriver.register("dave.chat@example.com", "secret1");
        signIn(cara);
        Activity main = AppDriver.launch();
        // The rate prompts the member may get, as the app fetches them on start.
        RateUsUtils.getCanRate();
        ACache cache = ACache.get(XApp.getInstance(), PackageUtils.getPackageName());
        AppDriver.waitFor(() -> cache.getAsString("cache_can_rate") != null);

        ActivityController<ChatActivityApp> controller = openChat(main, dave);
        Activity chat = controller.get();
        // Cara has no gold, so sending opens the billing page instead, and the server's history
        // stays empty.
        sendText(chat, "Hi Dave");
        Intent billing = AppDriver.nextStarted();
        assertEquals("app.wellelio.dating.billing.BillingActivityApp", billing.getComponent().getClassName());
        assertTrue(history(dave).isEmpty());

        // Back from Billing without a purchase: the free-message offer; yes rates the app.
        controller.pause().stop().restart().resume();
        AppDriver.idle();
        DialogFragment offer = dialog(chat, "FreeMsgDialog");
        tap(offer.getView().findViewById(R.id.btnYes));
        AppDriver.settle();
        // After the offer is accepted, the same text goes through; the wait polls the server until
        // exactly one message is stored.
        sendText(chat, "Hi Dave");
        AppDriver.waitFor(() -> {
            try {
                return history(dave).size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("Hi Dave", history(dave).get(0).getBody());
    }

    @Test
    public void photoAndVoiceMessagesGoThroughTheStoreAndAReceivedVoiceMessagePlays() throws Exception {
        ProfileBean eve = AppDriver.register("eve.chat@example.com", "secret1");
        ProfileBean finn = AppDriver.register("finn.chat@example.com", "secret1");
        List<Message> atFinn = new CopyOnWriteArrayList<>();
        XMPPTCPConnection finnPhone = peer(finn, atFinn);
        // Eve is made gold on the server before signing in, so her sends go through without the
        // billing page.
        StubServer.setGold(eve.getId(), true);
        signIn(eve);
        Activity main = AppDriver.launch();
        Activity chat = openChat(main, finn).get();

        // A photo from the gallery, cropped, sent as its URL in the store (cs-type 1).
        tap(chat.findViewById(R.id.btnChoosePhoto));
        // allow grants the listed permissions and returns the gallery Intent the app started;
        // pickPicture then answers it with a 300 by 200 picture.
        Intent gallery = allow(chat, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.ACCESS_MEDIA_LOCATION);
        pickPicture(chat, gallery, 300, 200);
        tap(dialog(chat, "CropPhotoDialog").getView().findViewById(R.id.btnDone));
        AppDriver.waitFor(() -> chat.findViewById(R.id.mPhotoLayout).getVisibility() == View.VISIBLE);
        tap(chat.findViewById(R.id.btnSend));
        AppDriver.waitFor(() -> atFinn.size() == 1);
        Message photo = atFinn.get(0);
        // The message body is the photo's URL in the media store; the body is the assertion
        // message so a failure shows it.
        assertTrue(photo.getBody(), photo.getBody().startsWith("https://wellelio-media.s3.amazonaws.com/"));
        assertEquals("1", MessageParserService.getInstance().getType(photo));
        try (InputStream in = new URL(photo.getBody()).openStream()) {
            // The downloaded photo is 300 pixels wide, the width of the picked picture.
            assertEquals(300, BitmapFactory.decodeStream(in).getWidth());
        }

        // A voice message: hold the record button (the microphone writes the file), release, send.
        tap(chat.findViewById(R.id.btnVoice));
        allow(chat, Manifest.permission.RECORD_AUDIO);
        View record = chat.findViewById(R.id.mRecordAudioView);
        // ACTION_DOWN starts recording. The recorder it created is read from the view's private
        // mediaRecorder field to find the output path.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        MediaRecorder recorder = (MediaRecorder) ReflectionHelpers.getField(record, "mediaRecorder");
        String recorded = shadowOf(recorder).getOutputPath();
        // Writes a short text starting with "#!AMR\n" to the output path, since nothing in
        // Robolectric writes audio there.
        Files.write(new File(recorded).toPath(), "#!AMR\n voice".getBytes());
        // The player reports 3000 ms for this file. The sleep then holds the button for 2200 ms of
        // real time before ACTION_UP.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorded), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Thread.sleep(2200);
        AppDriver.idle();
        record.dispatchTouchEvent(MotionEvent.obtain(0, 2200, MotionEvent.ACTION_UP, 10, 10, 0));
        tap(chat.findViewById(R.id.btnSend));
        AppDriver.waitFor(() -> atFinn.size() == 2);
        Message voice = atFinn.get(1);
        assertEquals("2", MessageParserService.getInstance().getType(voice));
        // "3" matches the 3000 ms registered for the file, counted in seconds, not the 2200 ms the
        // button was held.
        assertEquals("3", MessageParserService.getInstance().getDuring(voice));
        try (InputStream in = new URL(voice.getBody()).openStream()) {
            assertEquals("#!AMR\n voice", new String(in.readAllBytes()));
        }

        // Finn answers with a voice message of his own; Eve taps it: downloaded to the cache, then played.
        String key = "finn-voice.amr";
        // Finn's voice file is uploaded straight to the media store with a public-read ACL, so the
        // app can download it by URL.
        HttpURLConnection put = (HttpURLConnection) new URL("https://wellelio-media.s3.amazonaws.com/" + key).openConnection();
        put.setRequestMethod("PUT");
        put.setRequestProperty("x-amz-acl", "public-read");
        put.setDoOutput(true);
        put.getOutputStream().write("#!AMR\n finn".getBytes());
        assertEquals(200, put.getResponseCode());
        Message answer = new Message(JidCreate.entityBareFrom("christian_" + eve.getId() + "@" + DOMAIN), "https://wellelio-media.s3.amazonaws.com/" + key);
        answer.setType(Message.Type.chat);
        // cs-type "2" marks a voice message and "during" gives its length, 4 here.
        answer.addExtension(StandardExtensionElement.builder("cs-type", "custom:message:type").addAttribute("during", "4").setText("2").build());
        finnPhone.sendStanza(answer);
        ListView rows = chat.findViewById(R.id.mChatListView);
        // Waits for three adapter items and three laid-out child rows, so getChildAt(2) below
        // exists.
        AppDriver.waitFor(() -> rows.getAdapter().getCount() == 3 && rows.getChildCount() == 3);
        File cached = new File(chat.getExternalCacheDir(), "audio_cache/" + key);
        // The player's info is registered for the cache path before the tap, so the player can
        // prepare the file once it is downloaded.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        tap(rows.getChildAt(2).findViewById(R.id.mAudioView));
        // The tap downloads the file into audio_cache under the external cache dir, named by the
        // URL's key.
        AppDriver.waitFor(cached::exists);
        assertEquals("#!AMR\n finn", new String(Files.readAllBytes(cached.toPath())));
    }

    @Test
    public void olderPagesMoreDialogAndTheReconnectBanner() throws Exception {
        ProfileBean gia = AppDriver.register("gia.chat@example.com", "secret1");
        ProfileBean hal = AppDriver.register("hal.chat@example.com", "secret1");
        XMPPTCPConnection halPhone = peer(hal, new CopyOnWriteArrayList<>());
        // Sixteen messages wait on the server before Gia signs in.
        for (int i = 1; i <= 16; i++) {
            send(halPhone, gia, "Hello Gia " + i);
        }
        signIn(gia);
        Activity main = AppDriver.launch();
        // Straight from a profile, before the Messages tab signed in to the chat server: the banner shows;
        // tapping it signs in.
        AppUtils.toChat(main, hal);
        Activity chat = AppDriver.start(AppDriver.nextStarted());
        ListView rows = chat.findViewById(R.id.mChatListView);
        AppDriver.waitFor(() -> rows.getAdapter().getCount() == 15);
        // A page holds 15, the newest: messages 2 to 16, so the first row is "Hello Gia 2".
        assertEquals("Hello Gia 2", ((MessageBean) rows.getAdapter().getItem(0)).getBody());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.mTopLayout).getVisibility());
        // Pulling the list down loads the older page above.
        ((SwipeRefreshLayout.OnRefreshListener) chat).onRefresh();
        AppDriver.waitFor(() -> rows.getAdapter().getCount() == 16);
        assertEquals("Hello Gia 1", ((MessageBean) rows.getAdapter().getItem(0)).getBody());
        tap(chat.findViewById(R.id.mTopLayout));
        AppDriver.waitFor(() -> chat.findViewById(R.id.mTopLayout).getVisibility() == View.GONE);
        assertTrue(IMService.getInstance().isConnectedServer());

        tap(chat.findViewById(R.id.btnMore));
        tap(dialog(chat, "MoreDialog").getView().findViewById(R.id.btnViewProfiles));
        Intent profile = AppDriver.nextStarted();
        assertEquals("app.wellelio.dating.basic.profile.ProfileActivityApp", profile.getComponent().getClassName());

        tap(chat.findViewById(R.id.btnMore));
        tap(dialog(chat, "MoreDialog").getView().findViewById(R.id.btnDelete));
        // Deleting needs the confirm dialog; the chat then closes and only Gia's side of the
        // conversation is removed.
        confirm();
        AppDriver.waitFor(chat::isFinishing);
        assertTrue(XClient.getConversationList(1, 15).execute().body().getRes().isEmpty());
        // Hal keeps his side of it.
        signIn(hal);
        assertEquals(1, XClient.getConversationList(1, 15).execute().body().getRes().size());
    }

    @Test
    public void blockedFromTheChatsMoreDialogNeitherMemberIsMessagedUntilUnblocked() throws Exception {
        ProfileBean ivy = AppDriver.register("ivy.chat@example.com", "secret1");
        ProfileBean jon = AppDriver.register("jon.chat@example.com", "secret1");
        List<Message> atJon = new CopyOnWriteArrayList<>();
        // Jon's peer only collects messages, to show later whether anything reached him.
        peer(jon, atJon);
        StubServer.setGold(ivy.getId(), true);
        signIn(ivy);
        Activity main = AppDriver.launch();

        // Ivy blocks Jon from the chat's more dialog and confirms; the chat closes.
        Activity chat = openChat(main, jon).get();
        tap(chat.findViewById(R.id.btnMore));
        tap(dialog(chat, "MoreDialog").getView().findViewById(R.id.btnBlock));
        confirm();
        AppDriver.waitFor(chat::isFinishing);

        // Jon, signed in on this phone, is refused.
        signIn(jon);
        // Jon is signed in on the same phone and opens the chat from the same main screen.
        AppUtils.toChat(main, ivy);
        Activity jonChat = AppDriver.start(AppDriver.nextStarted());
        AppDriver.settle();
        sendText(jonChat, "Hi Ivy");
        waitForText(jonChat, "ivy.chat has blocked you. You can't send messages.");
        // Read while Jon is signed in, so this is his side of the conversation with Ivy: nothing
        // stored.
        assertTrue(history(ivy).isEmpty());

        // So is Ivy, until she unblocks Jon from the more dialog.
        signIn(ivy);
        chat = openChat(main, jon).get();
        AppDriver.settle();
        sendText(chat, "Hi Jon");
        waitForText(chat, "You blocked jon.chat. Unblock to send messages.");
        tap(chat.findViewById(R.id.btnMore));
        // A second tap on btnBlock in the more dialog unblocks Jon, with no confirm needed here.
        tap(dialog(chat, "MoreDialog").getView().findViewById(R.id.btnBlock));
        AppDriver.settle();
        sendText(chat, "Hi again");
        AppDriver.waitFor(() -> !atJon.isEmpty());
        // Jon's first received message is "Hi again", so the earlier "Hi Jon" never left the
        // phone.
        assertEquals("Hi again", atJon.get(0).getBody());
    }

    @Test
    public void theTeamsSystemAccountGetsNoInputButTheFeedbackButton() throws Exception {
        // The team's account, signed up from its own client ("System").
        HttpURLConnection signUp = (HttpURLConnection) new URL("https://www.api-host.example/api/_cm_/p1356266126").openConnection();
        // A raw form POST with the App-Client header "System", not the app's client; the response
        // is parsed as PostLoginRes to get the account's profile.
        signUp.setRequestMethod("POST");
        signUp.setDoOutput(true);
        signUp.setRequestProperty("App-Client", "System");
        signUp.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        signUp.getOutputStream().write("_cm_email=team.chat%40example.com&_cm_password=c2VjcmV0MQ%3D%3D&_cm_name=Team".getBytes());
        String json = new String(signUp.getInputStream().readAllBytes());
        ProfileBean team = new Gson().fromJson(json, PostLoginRes.class).getRes();
        ProfileBean lea = AppDriver.register("lea.chat@example.com", "secret1");
        // The team greets Lea with a system notice (cs-type 3); her chat shows it as a text row.
        Message notice = new Message(JidCreate.entityBareFrom("christian_" + lea.getId() + "@" + DOMAIN), "Welcome, Lea");
        notice.setType(Message.Type.chat);
        // cs-type "3" marks a system notice. It is sent from the team's own peer before Lea signs
        // in, so it waits on the server for her.
        notice.addExtension(StandardExtensionElement.builder("cs-type", "custom:message:type").addAttribute("during", "0").setText("3").build());
        peer(team, new CopyOnWriteArrayList<>()).sendStanza(notice);
        signIn(lea);
        Activity main = AppDriver.launch();
        Activity chat = openChat(main, team).get();
        waitForText(chat, "Welcome, Lea");
        // For the team's account the chat shows only the feedback button: the message input and
        // the more button are gone.
        AppDriver.waitFor(() -> chat.findViewById(R.id.btnFeedback).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, chat.findViewById(R.id.mMsgInputView).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.btnMore).getVisibility());
        tap(chat.findViewById(R.id.btnFeedback));
        assertEquals("x.dating.basic.settings.FeedbackActivity", AppDriver.nextStarted().getComponent().getClassName());
    }
}
