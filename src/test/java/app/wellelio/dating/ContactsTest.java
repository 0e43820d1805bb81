/*
 * Robolectric end-to-end tests for the Contacts lists (matches, likes me, my likes, visitors), run
 * against a stub server. Each test registers members through AppDriver and makes some of them like
 * or view another member through XClient, signing in as each one first. It then signs in as the
 * member under test, opens the main screen on a Contacts sub-tab and drives rows, buttons and
 * dialogs. Results are checked both on screen and by querying the server again as one side or the
 * other. The helpers find list pages and dialogs in the Contacts fragment's child fragment manager
 * and detect blurring through a MaskFilterSpan on the username text.
 */
package app.wellelio.dating;

import static app.wellelio.dating.AppDriver.badge;
import static app.wellelio.dating.AppDriver.confirm;
import static app.wellelio.dating.AppDriver.row;
import static app.wellelio.dating.AppDriver.signIn;
import static app.wellelio.dating.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.MaskFilterSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.wellelio.dating.basic.main.MainActivityApp;
import app.wellelio.dating.cache.AppTabCache;
import stub.server.StubServer;
import x.dating.api.XClient;
import x.dating.api.model.ProfileBean;
import x.dating.lib.app.XApp;
import x.dating.lib.route.RouteX;
import x.dating.track.fragment.LikesMeFragment;
import x.dating.track.fragment.MatchedFragment;
import x.dating.track.fragment.MyLikesFragment;
import x.dating.track.fragment.VisitorsFragment;

/** Jobs D0–D5: the Contacts tab with its four lists, and the standalone likes and visitors pages. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Billing is checked by comparing a started intent's component class name with this string,
     * not by a class reference.
     */
    private static final String BILLING = "app.wellelio.dating.billing.BillingActivityApp";

    /**
     * Applied around every test method; its setup comes entirely from AppDriver.
     */
    @Rule
    public final TestRule serverSettings = AppDriver.serverSettings();

    @Test
    public void contactsTabShowsTheVisitorBadgeAndItsMessageButtonOpensTheChats() throws Exception {
        ProfileBean me = AppDriver.register("me.d0@example.com", "secret1");
        ProfileBean vic = AppDriver.register("vic.d0@example.com", "secret1");
        signIn(vic);
        // Fetching the member's details while signed in as the other member records the visit that
        // the Visitors badge and list later count.
        XClient.getProfilesDetails(me.getId()).execute();
        // Signed in again as the member under test, so the app launched next loads that member's
        // lists.
        signIn(me);

        // From the start: launcher, main screen, Contacts tab; get_notice puts 1 on Visitors.
        Activity main = AppDriver.launch();
        tap(main.findViewById(R.id.vConnectionCon));
        // The badge fills in only after the notice request returns, so the test polls rather than
        // reading it once.
        AppDriver.waitFor(() -> badge(main.findViewById(R.id.mTabVisitors)) == 1);
        tap(main.findViewById(R.id.mTabVisitors));
        // rowCount is -1 until an adapter is attached, so waiting for exactly 1 waits for the
        // loaded list, not just an empty one.
        AppDriver.waitFor(() -> rowCount(main, VisitorsFragment.class) == 1);

        // The message button is looked up in the Contacts fragment's whole view, not in a single
        // row; after the tap the chats tab container must be selected.
        tap(contacts(main).getView().findViewById(R.id.btnMessage));
        assertTrue(main.findViewById(R.id.vIMCon).isSelected());
        // Discover still shows the member's choice, the swipe cards.
        tap(main.findViewById(R.id.vSearchCon));
        assertTrue(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("SwipeFragment").isVisible());

        // A "viewed me" push (1001) opens Contacts on Visitors.
        Bundle push = new Bundle();
        push.putInt("type", 1001);
        // A fresh main activity is started with the push bundle as an extra, so the tab choice
        // comes from the push type alone.
        Activity fromPush = AppDriver.start(new Intent(XApp.getInstance(), MainActivityApp.class).putExtra("push_notice_bundle_extra", push));
        assertTrue(fromPush.findViewById(R.id.mTabVisitors).isSelected());
    }

    @Test
    public void unmatchRemovesTheRowOnBothSidesAndMessageOpensTheChat() throws Exception {
        ProfileBean me = AppDriver.register("me.d1@example.com", "secret1");
        ProfileBean mia = AppDriver.register("mia.d1@example.com", "secret1");
        signIn(mia);
        XClient.likeProfile(me.getId()).execute();
        signIn(me);
        // Both members like each other, which makes the pair a match on the server before the app
        // loads.
        XClient.likeProfile(mia.getId()).execute();

        Activity main = contacts(0).get();
        AppDriver.waitFor(() -> row(page(main, MatchedFragment.class), mia.getName()) != null);
        View row = row(page(main, MatchedFragment.class), mia.getName());
        // The row's action buttons are looked up from the parent of the view that row returns, not
        // from that view itself.
        tap(((View) row.getParent()).findViewById(R.id.btnMessage));
        Intent chat = AppDriver.nextStarted();
        assertEquals("app.wellelio.dating.im.ChatActivityApp", chat.getComponent().getClassName());
        // The chat must be opened for the matched member, checked by id on the serialized profile
        // extra.
        assertEquals(mia.getId(), ((ProfileBean) chat.getSerializableExtra("extra_profile_bean")).getId());

        tap(((View) row.getParent()).findViewById(R.id.btnDelete));
        AppDriver.waitFor(() -> row(page(main, MatchedFragment.class), mia.getName()) == null);
        // The match must be gone for both members, so the list is fetched once as each of them.
        assertTrue(XClient.getMatchedList(1, 15).execute().body().getRes().isEmpty());
        signIn(mia);
        assertTrue(XClient.getMatchedList(1, 15).execute().body().getRes().isEmpty());
    }

    @Test
    public void likesMeIsBlurredForNonGoldUntilRatingUnlocksTheFirstRows() throws Exception {
        ProfileBean me = AppDriver.register("me.d2@example.com", "secret1");
        ProfileBean[] likers = new ProfileBean[4];
        // Each liker signs in before liking, so every like is recorded as coming from that liker;
        // likers[3] is the last and so the newest.
        for (int i = 0; i < likers.length; i++) {
            likers[i] = AppDriver.register("liker" + i + ".d2@example.com", "secret1");
            signIn(likers[i]);
            XClient.likeProfile(me.getId()).execute();
        }
        signIn(me);

        ActivityController<MainActivityApp> controller = contacts(4);
        Activity main = controller.get();
        View likesMe = page(main, LikesMeFragment.class);
        AppDriver.waitFor(() -> rowCount(main, LikesMeFragment.class) == 4);
        // Non-gold: names blurred, the upgrade banner shows, a row opens Billing.
        assertTrue(blurred(likesMe, likers[3]));
        assertEquals(View.VISIBLE, likesMe.findViewById(R.id.mUpgradeLayout).getVisibility());
        tap(row(likesMe, likers[3].getName()));
        assertEquals(BILLING, AppDriver.nextStarted().getComponent().getClassName());

        // Back from Billing, still not gold: the offer to rate for free → add_visible → the list again.
        controller.pause().resume();
        tap(dialogFragmentView(main, "FreeTipsDialog", R.id.btnStart));
        AppDriver.waitFor(() -> !blurred(page(main, LikesMeFragment.class), likers[3]));
        // The page is read again after the unlock instead of reusing the earlier reference.
        View unlocked = page(main, LikesMeFragment.class);
        // The newest three (isRate, totalVisibleCnt 3) are clear; the first liker stays blurred.
        assertFalse(blurred(unlocked, likers[1]));
        assertTrue(blurred(unlocked, likers[0]));
        tap(row(unlocked, likers[3].getName()));
        Intent profile = AppDriver.nextStarted();
        assertEquals(ProfileTest.PROFILE, profile.getComponent().getClassName());
        // The open-from extra tells the profile page which list launched it.
        assertEquals("like_me", profile.getStringExtra("extra_open_from"));
        // Then the rate-us prompt, which waits for the return from the profile page that stopped the list.
        controller.pause().stop();
        // While the activity is stopped, the main looper is run four seconds ahead so the delayed
        // rate-us prompt falls due in the background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        controller.restart().resume();
        // After restart and resume, the prompt is found in the Contacts child fragment manager.
        assertNotNull(pageDialog(main, "RateUsDialog"));

        // Gold bought on the page the locked row opens: every row clear at once, and it opens the profile.
        tap(row(unlocked, likers[0].getName()));
        // Play services are set up before the Billing activity starts, so its product list can
        // load.
        BillingTest.installPlayServices();
        // The intent recorded from the locked row is launched for real here, so the purchase flow
        // can run.
        Activity billing = AppDriver.start(AppDriver.nextStarted());
        AppDriver.waitFor(() -> AppDriver.visibleTexts(billing).contains("6 Months"));
        // The next purchase is queued before Continue is tapped, so the billing flow completes
        // with this subscription.
        BillingClient.Testing.setNextPurchase(BillingTest.subscription("GPA.2002", "token-2002"));
        tap(billing.findViewById(R.id.btnContinue));
        // Billing finishing marks the purchase as handled; the likes page must then show the
        // oldest liker clear without reloading.
        AppDriver.waitFor(billing::isFinishing);
        assertFalse(blurred(page(main, LikesMeFragment.class), likers[0]));
        tap(row(page(main, LikesMeFragment.class), likers[0].getName()));
        assertEquals(ProfileTest.PROFILE, AppDriver.nextStarted().getComponent().getClassName());
    }

    @Test
    public void goldMemberSeesLikesMeClearLikesBackAndRemovesARow() throws Exception {
        ProfileBean me = AppDriver.register("me.g2@example.com", "secret1");
        ProfileBean ann = AppDriver.register("ann.g2@example.com", "secret1");
        ProfileBean bea = AppDriver.register("bea.g2@example.com", "secret1");
        for (ProfileBean liker : new ProfileBean[] {ann, bea}) {
            signIn(liker);
            XClient.likeProfile(me.getId()).execute();
        }
        // The member is made gold on the server and in the app's cached user before the Contacts
        // tab is built.
        signInAsGold(me);

        Activity main = contacts(4).get();
        AppDriver.waitFor(() -> rowCount(main, LikesMeFragment.class) == 2);
        View likesMe = page(main, LikesMeFragment.class);
        assertFalse(blurred(likesMe, ann));
        assertEquals(View.GONE, likesMe.findViewById(R.id.mUpgradeLayout).getVisibility());

        // Like back: a match, and the match dialog.
        tap(((View) row(likesMe, ann.getName()).getParent()).findViewById(R.id.btnLike));
        AppDriver.waitFor(() -> pageDialog(main, "MatchDialog") != null);
        // Remove: the row leaves and Bea's like of me is gone from the server.
        tap(((View) row(likesMe, bea.getName()).getParent()).findViewById(R.id.btnDelete));
        AppDriver.waitFor(() -> row(page(main, LikesMeFragment.class), bea.getName()) == null);
        signIn(bea);
        // Queried as the removed liker: a like count of 0 shows that the like of me is gone on the
        // server.
        assertEquals(0, XClient.getProfilesDetails(me.getId()).execute().body().getRes().getLikedByMe());
    }

    @Test
    public void myLikesUnlikeRemovesTheRow() throws Exception {
        ProfileBean me = AppDriver.register("me.d3@example.com", "secret1");
        ProfileBean nia = AppDriver.register("nia.d3@example.com", "secret1");
        signIn(me);
        // Only the member under test likes, so the row appears under My Likes and nowhere for the
        // other side.
        XClient.likeProfile(nia.getId()).execute();

        Activity main = contacts(1).get();
        AppDriver.waitFor(() -> row(page(main, MyLikesFragment.class), nia.getName()) != null);
        tap(((View) row(page(main, MyLikesFragment.class), nia.getName()).getParent()).findViewById(R.id.btnDelete));
        AppDriver.waitFor(() -> row(page(main, MyLikesFragment.class), nia.getName()) == null);
        // Still signed in as the member under test, so 0 here means that member's own like was
        // removed.
        assertEquals(0, XClient.getProfilesDetails(nia.getId()).execute().body().getRes().getLikedByMe());
    }

    @Test
    public void visitorsAreBlurredUntilRatingUnlocksThemOrTheMemberIsGoldAndOneIsDeleted() throws Exception {
        ProfileBean me = AppDriver.register("me.d4@example.com", "secret1");
        ProfileBean ola = AppDriver.register("ola.d4@example.com", "secret1");
        signIn(ola);
        XClient.getProfilesDetails(me.getId()).execute();
        signIn(me);

        ActivityController<MainActivityApp> controller = contacts(2);
        Activity main = controller.get();
        AppDriver.waitFor(() -> rowCount(main, VisitorsFragment.class) == 1);
        View visitors = page(main, VisitorsFragment.class);
        assertEquals(View.VISIBLE, visitors.findViewById(R.id.mUpgradeLayout).getVisibility());
        // With one row on the page, the first username view found is that visitor's, so checking
        // the whole page is enough.
        assertTrue(blurredName(visitors));
        // Tapping the row's root while not gold opens Billing instead of the profile.
        tap(visitors.findViewById(R.id.mRootViewLayout));
        assertEquals(BILLING, AppDriver.nextStarted().getComponent().getClassName());

        // Back from Billing, still not gold: rate for free (add_visible viewed_me) unlocks the visitor.
        controller.pause().resume();
        // Rating for free marks the visitor visible, so the list reloads with one clear row.
        tap(dialogFragmentView(main, "FreeTipsDialog", R.id.btnStart));
        AppDriver.waitFor(() -> rowCount(main, VisitorsFragment.class) == 1 && !blurredName(page(main, VisitorsFragment.class)));
        // The rate-us prompt is due while the app is in the background, and shows on the return.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        controller.restart().resume();
        assertNotNull(pageDialog(main, "RateUsDialog"));
        View clear = page(main, VisitorsFragment.class);
        // Once clear, the same row opens the profile, with viewed_me as the open-from extra.
        tap(clear.findViewById(R.id.mRootViewLayout));
        Intent profile = AppDriver.nextStarted();
        assertEquals(ProfileTest.PROFILE, profile.getComponent().getClassName());
        assertEquals("viewed_me", profile.getStringExtra("extra_open_from"));

        // Delete: after confirming, the row leaves and the server forgets the visit.
        tap(clear.findViewById(R.id.btnDelete));
        // Delete asks for confirmation first; the row stays until it is confirmed.
        confirm();
        AppDriver.waitFor(() -> rowCount(main, VisitorsFragment.class) == 0);
        // The server's notice total drops to 0, so the visit is deleted on the server and not only
        // hidden in the list.
        assertEquals(0, XClient.getNotice().execute().body().getRes().getTotalVisitors());

        // A gold member sees a new visitor clear, without the banner.
        ProfileBean pat = AppDriver.register("pat.d4@example.com", "secret1");
        signIn(pat);
        XClient.getProfilesDetails(me.getId()).execute();
        signInAsGold(me);
        // A new main activity is built after the gold sign-in, so the visitors list is loaded with
        // gold from the start.
        Activity gold = contacts(2).get();
        AppDriver.waitFor(() -> rowCount(gold, VisitorsFragment.class) == 1);
        assertFalse(blurredName(page(gold, VisitorsFragment.class)));
        assertEquals(View.GONE, page(gold, VisitorsFragment.class).findViewById(R.id.mUpgradeLayout).getVisibility());
    }

    @Test
    public void likesAndVisitorsPagesOpenByRouteName() throws Exception {
        ProfileBean me = AppDriver.register("me.d5@example.com", "secret1");
        ProfileBean pia = AppDriver.register("pia.d5@example.com", "secret1");
        signIn(pia);
        XClient.getProfilesDetails(me.getId()).execute();
        signIn(me);
        XClient.likeProfile(pia.getId()).execute();
        Activity main = AppDriver.launch();

        Bundle tab = new Bundle();
        // Target tab 4 selects Likes Me, the same number the Contacts sub-tabs use for it.
        tab.putInt("extra_target_tab", 4);
        // The page is opened by route name through RouteX, not by an explicit activity class.
        RouteX.getInstance().make(main).build("LikesActivity").with(tab).navigation();
        // follow returns the activity that main started, so its class name shows which activity
        // the route resolved to.
        Activity likes = AppDriver.follow(main);
        assertEquals("x.dating.track.LikesActivity", likes.getClass().getName());
        assertTrue(likes.findViewById(R.id.mTabLikesMe).isSelected());
        // Nobody liked this member, so Likes Me shows its empty-list tip.
        AppDriver.waitFor(() -> AppDriver.visibleTexts(likes).contains(likes.getString(R.string.tips_like_me_empty)));
        tap(likes.findViewById(R.id.mTabLikes));
        // The member liked the other one, so the Likes tab lists that name.
        AppDriver.waitFor(() -> AppDriver.visibleTexts(likes).contains(pia.getName()));

        RouteX.getInstance().make(main).build("VisitorsActivity").navigation();
        Activity visitors = AppDriver.follow(main);
        assertEquals("x.dating.track.VisitorsActivity", visitors.getClass().getName());
        // The visitors page shows its title and a count view; the count view is checked to be
        // shown, not only present.
        AppDriver.waitFor(() -> AppDriver.visibleTexts(visitors).contains(visitors.getString(R.string.label_visited_me_title))
                && visitors.findViewById(R.id.tvCnt) != null && visitors.findViewById(R.id.tvCnt).isShown());
    }

    // ---- helpers ----

    /** The member becomes gold on the server; the app takes gold from the server's profile, as a refresh does. */
    private static void signInAsGold(ProfileBean me) throws Exception {
        // Gold is set on the server first, so the profile fetched below already carries it.
        StubServer.setGold(me.getId(), true);
        signIn(me);
        ProfileBean fresh = XClient.getProfilesDetails(me.getId()).execute().body().getRes();
        // The token from the earlier sign-in bean is copied onto the fresh profile before signing
        // in with it.
        fresh.setToken(me.getToken());
        signIn(fresh);
        // Proves the cached user now reports gold, which the lists read when they decide on
        // blurring.
        assertEquals(1, XApp.getInstance().getCachedUser().getGold());
    }

    /** The main screen on the Contacts tab and the given sub-tab (0 matches, 4 likes me, 1 my likes, 2 visitors). */
    private static ActivityController<MainActivityApp> contacts(int contactsTab) throws Exception {
        // The sub-tab is stored in the tab cache before the activity is built, so Contacts opens
        // straight on it.
        AppTabCache.getInstance().setContactsTab(contactsTab);
        // setup runs the full create, start, resume and visible steps, so views exist before the
        // tap below.
        ActivityController<MainActivityApp> controller = Robolectric.buildActivity(MainActivityApp.class, new Intent()).setup();
        tap(controller.get().findViewById(R.id.vConnectionCon));
        return controller;
    }

    private static Fragment contacts(Activity main) {
        // The Contacts fragment is found by its tag in the activity's fragment manager.
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("ContactsFragment");
    }

    private static View page(Activity main, Class<? extends Fragment> type) {
        // Pages are child fragments of the Contacts fragment; the first one of the requested class
        // wins.
        for (Fragment f : contacts(main).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        // A missing page fails the test at once instead of returning null.
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static int rowCount(Activity main, Class<? extends Fragment> type) {
        androidx.recyclerview.widget.RecyclerView list = page(main, type).findViewById(R.id.mRecyclerView);
        // Returns -1 when no adapter is set, so that "not yet bound" differs from an empty list
        // (0).
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static boolean blurredName(View page) {
        TextView name = page.findViewById(R.id.tvUsername);
        // Text counts as blurred only if it is Spanned and carries a MaskFilterSpan anywhere in
        // its full length; plain text is never blurred.
        return name.getText() instanceof Spanned
                && ((Spanned) name.getText()).getSpans(0, name.length(), MaskFilterSpan.class).length > 0;
    }

    private static boolean blurred(View page, ProfileBean member) {
        View row = row(page, member.getName());
        // A row that cannot be found counts as not blurred.
        return row != null && blurredName(row);
    }

    /** A view of the dialog a list page showed (in the Contacts tab's own fragment manager). */
    private static View dialogFragmentView(Activity main, String tag, int id) {
        // Polls until both the dialog fragment and its view exist, because the view is created
        // after the fragment is added.
        AppDriver.waitFor(() -> pageDialog(main, tag) != null && pageDialog(main, tag).getView() != null);
        return pageDialog(main, tag).getView().findViewById(id);
    }

    private static Fragment pageDialog(Activity main, String tag) {
        // Looks in the Contacts fragment's child fragment manager, where the list pages show their
        // dialogs, not in the activity's manager.
        return contacts(main).getChildFragmentManager().findFragmentByTag(tag);
    }
}
