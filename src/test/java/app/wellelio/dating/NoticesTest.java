package app.wellelio.dating;

import static app.wellelio.dating.AppDriver.find;
import static app.wellelio.dating.AppDriver.onTop;
import static app.wellelio.dating.AppDriver.push;
import static app.wellelio.dating.AppDriver.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.wellelio.dating.cache.AppTabCache;
import stub.server.StubServer;
import x.dating.api.XClient;
import x.dating.api.model.ProfileBean;
import x.dating.im.IMService;
import x.dating.im.xmpp.ChatMessageListener;
import x.dating.lib.afinal.ACache;
import x.dating.lib.app.XApp;
import x.dating.lib.model.CUserBean;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.PackageUtils;

/**
 * Jobs I1–I3 and the rest of A7: a push, as Android hands it to XFCMService, becomes a
 * notification while the app is in the background and the in-app banner while it is in the
 * foreground; the counts of what other members do reach the badges; coming back from the
 * background asks can_rate and signs in again.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    private static final String CHAT = "app.wellelio.dating.im.ChatActivityApp";

    /** A page the test opened and how far its life has come. */
    private static final class Page {
        final ActivityController<? extends Activity> controller;
        boolean started = true;
        boolean resumed = true;

        Page(ActivityController<? extends Activity> controller) {
            this.controller = controller;
        }
    }

    /** The open pages, oldest first: the last is on top. */
    private final List<Page> pages = new ArrayList<>();

    @Rule
    public final TestRule serverSettings = AppDriver.serverSettings();

    /** Closes the pages still open and the chat connection, so the next test starts even. */
    @After
    public void closePages() throws Exception {
        while (!pages.isEmpty()) {
            close(pages.get(pages.size() - 1));
        }
        IMService.getInstance().closeConnection();
        AppDriver.waitFor(() -> !IMService.getInstance().isConnectedServer());
    }

    @Test
    public void pushInTheBackgroundPostsTheNotificationWhoseTapOpensThePlaceOfItsType() throws Exception {
        signedIn("push");
        launch();
        toBackground();

        // A message from member 10001, as FCM hands it over while no page of the app is shown.
        Notification notification = push("1000", "10001", "ann", null);
        NotificationManager nm = (NotificationManager) XApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel(notification.getChannelId()));
        assertEquals(R.layout._cm_lyt_notification_collapsed, notification.contentView.getLayoutId());
        assertEquals(R.layout._cm_lyt_notification_expanded, notification.bigContentView.getLayoutId());
        View collapsed = notification.contentView.apply(XApp.getInstance(), new FrameLayout(XApp.getInstance()));
        assertEquals("Wellelio", text(collapsed, R.id.tvTitle));
        assertEquals("ann sent you a message", text(collapsed, R.id.tvDesc));

        // Its tap opens the main screen on Messages and the chat with the sender over it; so does a
        // system message (1012).
        Activity main = tap(notification);
        assertTrue(main.findViewById(R.id.vIMCon).isSelected());
        AppDriver.waitFor(() -> IMService.getInstance().isConnectedServer());
        assertChatWith(10001, AppDriver.nextStarted());
        toBackground();
        main = tap(push("1012", "10002", "", "Welcome back"));
        assertTrue(main.findViewById(R.id.vIMCon).isSelected());
        assertChatWith(10002, AppDriver.nextStarted());

        // A visit, a match and a like open Contacts on Visitors, Matches and Likes me.
        int[][] contacts = {{1001, R.id.mTabVisitors}, {1003, R.id.mTabMatches}, {1004, R.id.mTabLikesMe}};
        for (int[] type : contacts) {
            toBackground();
            main = tap(push(String.valueOf(type[0]), "10003", "bob", null));
            assertTrue(main.findViewById(R.id.vConnectionCon).isSelected());
            Activity shown = main;
            AppDriver.waitFor(() -> shown.findViewById(type[1]) != null && shown.findViewById(type[1]).isSelected());
            assertNull(AppDriver.nextStarted());
        }

        // The other types open the main screen on its first tab.
        for (String type : new String[] {"1002", "1005", "1006", "1007", "1008", "1009", "1010", "1011", "1015"}) {
            toBackground();
            main = tap(push(type, "10003", "bob", "News"));
            assertTrue(type, main.findViewById(R.id.vSearchCon).isSelected());
            assertNull(AppDriver.nextStarted());
        }
    }

    @Test
    public void pushInTheForegroundShowsTheBannerWhoseTapGoesWhereTheTypeSays() throws Exception {
        signedIn("banner");
        Activity main = launch();

        push("1000", "10001", "ann", null);
        assertTrue(AppDriver.visibleTexts(main).contains(main.getString(R.string.label_notices_title)));
        assertChatWith(10001, tapBanner(main, "ann sent you a message"));
        push("1012", "10002", "", "Welcome back");
        assertChatWith(10002, tapBanner(main, "Welcome back"));

        push("1001", "10003", "bob", null);
        assertEquals("x.dating.track.VisitorsActivity", tapBanner(main, "bob viewed your profile").getComponent().getClassName());
        push("1003", "10003", "bob", null);
        Intent likes = tapBanner(main, "You have a new match!");
        assertEquals("x.dating.track.LikesActivity", likes.getComponent().getClassName());
        assertEquals(0, likes.getIntExtra("extra_target_tab", -1));
        push("1004", "10003", "bob", null);
        likes = tapBanner(main, "You and bob liked each other!");
        assertEquals("x.dating.track.LikesActivity", likes.getComponent().getClassName());
        assertEquals(4, likes.getIntExtra("extra_target_tab", -1));
        push("1005", "10003", "bob", null);
        assertEquals("x.dating.moments.NoticesActivity", tapBanner(main, "bob liked your moment").getComponent().getClassName());
        push("1006", "10003", "bob", null);
        assertEquals("x.dating.moments.NoticesActivity", tapBanner(main, "bob commented on your moment").getComponent().getClassName());

        // Without a token (signed out) no banner shows.
        CUserBean user = XApp.getInstance().getCachedUser();
        user.setToken("");
        XApp.getInstance().cacheUser(user);
        push("1001", "10004", "cat", null);
        assertFalse(AppDriver.visibleTexts(main).contains("cat viewed your profile"));
    }

    /** The chat page shows no banner for a message (1000), the type its own conversation brings; other types still show. */
    @Test
    public void chatPageSuppressesTheMessageBanner() throws Exception {
        ProfileBean ann = AppDriver.register("ann" + System.nanoTime() + "@example.com", "secret1");
        signedIn("chat");
        Activity main = launch();
        AppUtils.toChat(main, ann);
        Activity chat = pageOf(open(AppDriver.nextStarted()));
        assertEquals(CHAT, chat.getClass().getName());

        push("1000", String.valueOf(ann.getId()), ann.getName(), null);
        assertNull(find(chat.getWindow().getDecorView(), ann.getName() + " sent you a message"));
        push("1001", String.valueOf(ann.getId()), ann.getName(), null);
        assertNotNull(find(chat.getWindow().getDecorView(), ann.getName() + " viewed your profile"));
    }

    @Test
    public void backFromTheBackgroundAsksCanRateAndSignsInAgain() throws Exception {
        signedIn("resume");
        launch();
        String token = XApp.getInstance().getCachedUser().getToken();
        ACache cache = ACache.get(XApp.getInstance(), PackageUtils.getPackageName());
        cache.remove("cache_can_rate");

        // The app goes to the background for more than the five minutes between checks.
        toBackground();
        ACache.get(XApp.getInstance()).put("local_token_expiration_time", String.valueOf(System.currentTimeMillis() - 6 * 60 * 1000));
        toForeground();

        // can_rate is asked and kept; the member is signed in again with a new token, which works.
        AppDriver.waitFor(() -> "3".equals(cache.getAsString("cache_can_rate")));
        AppDriver.waitFor(() -> !token.equals(XApp.getInstance().getCachedUser().getToken()));
        assertEquals(20000, XClient.getNotice().execute().body().getCode());
    }

    @Test
    public void countsOfWhatOtherMembersDoReachTheBadges() throws Exception {
        ProfileBean me = AppDriver.register("badges" + System.nanoTime() + "@example.com", "secret1");
        ProfileBean bob = AppDriver.register("bob" + System.nanoTime() + "@example.com", "secret1");
        ProfileBean cat = AppDriver.register("cat" + System.nanoTime() + "@example.com", "secret1");
        ProfileBean dan = AppDriver.register("dan" + System.nanoTime() + "@example.com", "secret1");
        // Bob opens my profile and likes me; Cat and I like each other; the staff approve my verify photo.
        actAs(me);
        XClient.likeProfile(cat.getId()).execute();
        actAs(cat);
        XClient.likeProfile(me.getId()).execute();
        actAs(bob);
        XClient.getProfilesDetails(me.getId()).execute();
        XClient.likeProfile(me.getId()).execute();
        StubServer.setVerified(me.getId(), true);
        signIn(me);
        // Matches is the Contacts page last shown.
        AppTabCache.getInstance().setContactsTab(0);
        Activity main = launch();

        // Contacts counts the new visitor, like and match; the swipe page's like button the like and the match.
        waitForBadge(main.findViewById(R.id.vConnectionCon), 3);
        waitForBadge(main.findViewById(R.id.ivLike), 2);

        // Dan likes me: with his push's banner the swipe page counts again.
        actAs(dan);
        XClient.likeProfile(me.getId()).execute();
        signIn(me);
        push("1004", String.valueOf(dan.getId()), "dan", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForBadge(main.findViewById(R.id.ivLike), 3);

        // Messages: the server's unread count, then one more for a message over the chat connection.
        AppDriver.tap(main.findViewById(R.id.vIMCon));
        // The page asks the server's count on resume; its answer lands before the message comes.
        AppDriver.settle();
        waitForBadge(main.findViewById(R.id.vIMCon), 0);
        Message message = new Message(JidCreate.from("christian_" + me.getId() + "@127.0.0.1"), Message.Type.chat);
        message.setFrom(JidCreate.from("christian_" + dan.getId() + "@127.0.0.1/mobile"));
        message.setBody("Hi");
        ChatMessageListener.getInstance().newIncomingMessage(message.getFrom().asEntityBareJidIfPossible(), message, null);
        waitForBadge(main.findViewById(R.id.vIMCon), 1);

        // Contacts: the sub-tabs count their own; Matches and Likes me, shown, are read and clear.
        AppDriver.tap(main.findViewById(R.id.vConnectionCon));
        View contacts = fragmentView(main, "ContactsFragment");
        waitForBadge(contacts.findViewById(R.id.mTabVisitors), 1);
        // Likes me asks for the counts again 1.5 s after its page came.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForBadge(contacts.findViewById(R.id.mTabMatches), 0);
        waitForBadge(contacts.findViewById(R.id.mTabLikesMe), 0);
        waitForBadge(main.findViewById(R.id.vConnectionCon), 1);
        AppDriver.tap(contacts.findViewById(R.id.mTabVisitors));
        AppDriver.waitFor(() -> AppDriver.visibleTexts(main).contains("Visited you 1 time"));

        // Me shows the verified mark; its fresh counts clear Visitors, now read, and the tab.
        AppDriver.tap(main.findViewById(R.id.vMeCon));
        AppDriver.waitFor(() -> fragmentView(main, "MeFragment").findViewById(R.id.vVerified).getVisibility() == View.VISIBLE);
        waitForBadge(contacts.findViewById(R.id.mTabVisitors), 0);
        waitForBadge(main.findViewById(R.id.vConnectionCon), 0);

        // Dan opens my profile: Contacts, shown again, asks the counts; its Visitors tab and the tab bar count him.
        actAs(dan);
        XClient.getProfilesDetails(me.getId()).execute();
        signIn(me);
        AppDriver.tap(main.findViewById(R.id.vConnectionCon));
        waitForBadge(contacts.findViewById(R.id.mTabVisitors), 1);
        waitForBadge(main.findViewById(R.id.vConnectionCon), 1);
    }

    // ---- helpers ----

    /** Registers a member and caches them as signed in, as sign-in leaves it. */
    private static ProfileBean signedIn(String name) throws Exception {
        return signIn(AppDriver.register(name + System.nanoTime() + "@example.com", "secret1"));
    }

    /** Another member using the app: their calls carry their token. */
    private static void actAs(ProfileBean member) {
        XApp.getInstance().cacheUser(AppUtils.profileToCUser(member));
    }

    private static View fragmentView(Activity activity, String route) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(route).getView();
    }

    /** Waits until the badge on the view shows the number (0: shown empty). */
    private static void waitForBadge(View target, int number) {
        // The clock moves on meanwhile, so that the pages' delayed asks for fresh counts come.
        AppDriver.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return AppDriver.badge(target) == number;
        });
    }

    /** The launcher, then the page it routes to; the launcher closes, as on a phone. */
    private Activity launch() {
        StubServer.start();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), DispatchActivity.class.getName());
        Page launcher = open(intent);
        Activity main = pageOf(open(AppDriver.nextStarted()));
        assertTrue(launcher.controller.get().isFinishing());
        close(launcher);
        return main;
    }

    /** Opens the page an intent names on top, as Android does: the one below pauses, the new one resumes, then the one below stops. */
    private Page open(Intent intent) {
        Page below = pages.isEmpty() ? null : pages.get(pages.size() - 1);
        if (below != null && below.resumed) {
            below.controller.pause();
            below.resumed = false;
        }
        Page page;
        try {
            page = new Page(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        pages.add(page);
        onTop(page.controller.get());
        if (below != null && below.started) {
            below.controller.stop();
            below.started = false;
        }
        AppDriver.idle();
        return page;
    }

    private static Activity pageOf(Page page) {
        return page.controller.get();
    }

    private void close(Page page) {
        if (page.resumed) {
            page.controller.pause();
        }
        if (page.started) {
            page.controller.stop();
        }
        page.controller.destroy();
        pages.remove(page);
    }

    /** The home button: the top page pauses and stops. */
    private void toBackground() {
        Page top = pages.get(pages.size() - 1);
        top.controller.pause().stop();
        top.resumed = false;
        top.started = false;
        AppDriver.idle();
    }

    /** Back to the app: the top page restarts and resumes. */
    private void toForeground() {
        Page top = pages.get(pages.size() - 1);
        top.controller.restart().resume();
        top.started = true;
        top.resumed = true;
        AppDriver.idle();
    }

    /** Taps the notification: Android starts the page its intent names. */
    private Activity tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        return pageOf(open(AppDriver.nextStarted()));
    }

    /** Taps the banner that shows the text; returns the page it asks for, and lets the banner leave. */
    private static Intent tapBanner(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no banner with " + text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        Intent started = AppDriver.nextStarted();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return started;
    }

    private static void assertChatWith(long peerId, Intent chat) {
        assertEquals(CHAT, chat.getComponent().getClassName());
        assertEquals(peerId, ((ProfileBean) chat.getSerializableExtra("extra_profile_bean")).getId());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
