/*
 * Drives another member's profile screen end to end in Robolectric against the stub server.
 * Members are registered and given likes through XClient, screens are launched and tapped through
 * AppDriver, and each outcome is checked both on screen and by asking the server. `signIn` is
 * shared global state: it sets which member every later XClient call and app request acts as, so
 * the tests switch to the viewed member only to read that member's side, then switch straight
 * back. The profile is opened either from a tapped Matches row or by a direct
 * `AppUtils.toUserProfile` call. Either way the test waits until `loaded` reports that the
 * server's answer has filled the page.
 */
package app.wellelio.dating;

import static app.wellelio.dating.AppDriver.confirm;
import static app.wellelio.dating.AppDriver.dialogFragmentView;
import static app.wellelio.dating.AppDriver.row;
import static app.wellelio.dating.AppDriver.signIn;
import static app.wellelio.dating.AppDriver.tap;
import static app.wellelio.dating.AppDriver.toastText;
import static app.wellelio.dating.AppDriver.uploadPhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;
import x.dating.api.XClient;
import x.dating.api.model.ProfileBean;
import x.dating.lib.utils.AppUtils;

/** Jobs C1–C3: another member's profile, like and unlike it, block, unblock and report the member. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The class the profile intent must target, compared as a string against the intent's
     * component.
     */
    static final String PROFILE = "app.wellelio.dating.basic.profile.ProfileActivityApp";
    /**
     * The class the own-profile case must target instead of the profile screen.
     */
    static final String MAIN = "app.wellelio.dating.basic.main.MainActivityApp";

    @Rule
    public final TestRule serverSettings = AppDriver.serverSettings();

    @Test
    public void matchRowOpensTheProfileWhichCountsAVisitThenUnlikeAndLikeAgain() throws Exception {
        // Registers two members, then has each like the other while signed in as that member,
        // which makes them a match; the second member stays signed in as the viewer.
        ProfileBean dana = AppDriver.register("dana.p@example.com", "secret1");
        ProfileBean alex = AppDriver.register("alex.p@example.com", "secret1");
        signIn(dana);
        XClient.likeProfile(alex.getId()).execute();
        signIn(alex);
        XClient.likeProfile(dana.getId()).execute();
        // Approves the first member's photo verification on the stub server, which the vVerified
        // check below depends on.
        StubServer.setVerified(dana.getId(), true);

        // From the start: the launcher, the main screen, the Contacts tab, the Matches row.
        Activity main = AppDriver.launch();
        // Opens the Contacts tab; the Matches row fills asynchronously, hence the wait before
        // tapping it.
        tap(main.findViewById(R.id.vConnectionCon));
        AppDriver.waitFor(() -> row(main, dana.getName()) != null);
        tap(row(main, dana.getName()));
        // Robolectric records the start request without running it, so the test reads the intent
        // here and starts the activity itself.
        Intent intent = AppDriver.nextStarted();
        assertEquals(PROFILE, intent.getComponent().getClassName());
        // 0 is what getLongExtra returns when the extra is absent, so a missing id shows up as 0.
        assertEquals(dana.getId(), intent.getLongExtra("extra_user_id", 0));
        Activity profile = AppDriver.start(intent);
        // Waits for the server's answer as well as the name, because the verified mark checked
        // next comes from that answer.
        AppDriver.waitFor(() -> loaded(profile) && AppDriver.visibleTexts(profile).contains(dana.getName()));
        // Her approved photo verification shows as the verified mark.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.vVerified).getVisibility());

        // Dana sees the visit.
        signIn(dana);
        // Read while signed in as the visited member; exactly one new visitor, from the single
        // open above.
        assertEquals(1, XClient.getNotice().execute().body().getRes().getNewVisitors());
        // Back to the viewer before tapping, since the like calls go out as whoever is signed in.
        signIn(alex);

        // Already liked: a confirmation, then the like is taken back on the server.
        tap(profile.findViewById(R.id.btnLike));
        // Accepts the confirmation that shows because the like already exists.
        confirm();
        // likedByMe asks the server as the viewer and is polled until the unlike lands.
        AppDriver.waitFor(() -> likedByMe(dana) == 0);
        // Lets pending work finish so that the next tap acts on the unliked state rather than the
        // old one.
        AppDriver.settle();
        // Liked again: it is mutual, so the match dialog shows.
        tap(profile.findViewById(R.id.btnLike));
        FragmentManager fm = ((FragmentActivity) profile).getSupportFragmentManager();
        // The match dialog is a support fragment, found by its tag once it is added.
        AppDriver.waitFor(() -> fm.findFragmentByTag("MatchDialog") != null);
        assertEquals(1, likedByMe(dana));
    }

    @Test
    public void aMemberWhoIsNotActiveShowsNotAvailableAndOnesOwnIdOpensTheMeTab() throws Exception {
        ProfileBean gone = AppDriver.register("gone.p@example.com", "secret1");
        ProfileBean me = AppDriver.register("me.p@example.com", "secret1");
        signIn(me);
        Activity main = AppDriver.launch();

        // The status is changed only on the local bean, which is what toUserProfile is handed; the
        // server is not told.
        gone.setStatus(4);
        AppUtils.toUserProfile(main, gone);
        Activity profile = AppDriver.start(AppDriver.nextStarted());
        assertTrue(AppDriver.visibleTexts(profile).contains(profile.getString(R.string.title_account_not_available)));
        // The page asked nothing of the server: no visit.
        signIn(gone);
        // Total visitors stays 0 for the inactive member, so opening the page sent no profile
        // request.
        assertEquals(0, XClient.getNotice().execute().body().getRes().getTotalVisitors());
        signIn(me);

        AppUtils.toUserProfile(main, me);
        Intent own = AppDriver.nextStarted();
        assertEquals(MAIN, own.getComponent().getClassName());
        // get returns an Object and is compared with a boxed Integer 2, so the extra must be
        // stored as an int; a long 2 would fail this check.
        assertEquals(2, own.getExtras().get("extra_target_menu_item"));
    }

    @Test
    public void blockAfterConfirmHidesTheMemberThenUnblockAndReport() throws Exception {
        // Same mutual-like setup as the first test; the second member stays signed in as the
        // viewer.
        ProfileBean erin = AppDriver.register("erin.p@example.com", "secret1");
        ProfileBean carl = AppDriver.register("carl.p@example.com", "secret1");
        signIn(erin);
        XClient.likeProfile(carl.getId()).execute();
        signIn(carl);
        XClient.likeProfile(erin.getId()).execute();
        Activity main = AppDriver.launch();
        tap(main.findViewById(R.id.vConnectionCon));
        AppDriver.waitFor(() -> row(main, erin.getName()) != null);
        // openProfile taps the row, so the row must already be on screen, which the wait above
        // ensures.
        Activity profile = openProfile(main, erin);

        // More → Block → confirm: the tip shows; the server keeps the block and she leaves his lists.
        tap(profile.findViewById(R.id.btnMore));
        tap(dialogFragmentView(profile, "ReportMoreDialog", R.id.btnBlock));
        confirm();
        AppDriver.waitFor(() -> profile.findViewById(R.id.tvBlockedTips).getVisibility() == View.VISIBLE);
        // Asked as the viewer, who holds the block.
        assertEquals(1, XClient.getProfilesDetails(erin.getId()).execute().body().getRes().getBlockedByMe());
        // Page 1 of 15 matches is empty once the only match is blocked.
        assertTrue(XClient.getMatchedList(1, 15).execute().body().getRes().isEmpty());
        // Erin's side: Carl blocked her, so like and message are off on his profile.
        signIn(erin);
        // A second profile activity, opened as the blocked member; the viewer's profile activity
        // stays as it was.
        Activity erinsView = openProfileDirectly(main, carl);
        // slotButton also asserts that there is a single slot row each time the wait polls.
        AppDriver.waitFor(() -> !slotButton(erinsView, R.id.btnLike).isEnabled());
        assertFalse(slotButton(erinsView, R.id.btnMessage).isEnabled());
        signIn(carl);

        // More again offers Unblock, which needs no confirmation.
        tap(profile.findViewById(R.id.btnMore));
        // The same btnBlock view now carries the unblock label, so it is found by the same id.
        TextView unblock = (TextView) dialogFragmentView(profile, "ReportMoreDialog", R.id.btnBlock);
        assertEquals(profile.getString(R.string.label_unblock), unblock.getText().toString());
        tap(unblock);
        AppDriver.waitFor(() -> profile.findViewById(R.id.tvBlockedTips).getVisibility() == View.GONE);
        // Unblocking brings the match back: one row on page 1.
        assertEquals(1, XClient.getMatchedList(1, 15).execute().body().getRes().size());

        // Report: a reason must be picked first.
        tap(profile.findViewById(R.id.btnMore));
        tap(dialogFragmentView(profile, "ReportMoreDialog", R.id.btnReport));
        // Submitting with no reason picked only shows the toast; no report is sent.
        tap(dialogFragmentView(profile, "ReportDialog", R.id.btnReport));
        assertEquals(profile.getString(R.string.tips_report_reason_requested), toastText());
        RecyclerView reasons = (RecyclerView) dialogFragmentView(profile, "ReportDialog", R.id.rvDataList);
        // The reason list inside the dialog is measured and laid out by hand so that getChildAt(0)
        // returns a real row.
        layout(reasons);
        // Picks the first reason by tapping its row's root view.
        tap(reasons.getChildAt(0).findViewById(R.id.lnlRootView));
        tap(dialogFragmentView(profile, "ReportDialog", R.id.btnReport));
        AppDriver.waitFor(() -> profile.getString(R.string.tips_report_user_successful).equals(toastText()));
    }

    @Test
    public void galleryOfTheProfilePhotosBlocksFromItsReportButton() throws Exception {
        ProfileBean fay = AppDriver.register("fay.p@example.com", "secret1");
        ProfileBean gus = AppDriver.register("gus.p@example.com", "secret1");
        signIn(fay);
        // Both uploads are made as the member being viewed and must return the same code; the
        // arguments are passed through to AppDriver.
        assertEquals(20000, uploadPhoto("https://wellelio-media.s3.amazonaws.com/fay-main.jpg", "1", 1));
        assertEquals(20000, uploadPhoto("https://wellelio-media.s3.amazonaws.com/fay-beach.jpg", "3", 0));
        signIn(gus);
        Activity main = AppDriver.launch();
        Activity profile = openProfileDirectly(main, fay);

        // The main photo and the public one; a tap on the photo opens them full screen.
        AppDriver.waitFor(() -> AppDriver.visibleTexts(profile).contains("1/2"));
        // The first pager page; the tap goes to its vMask overlay, which opens the gallery dialog.
        View page = ((ViewGroup) profile.findViewById(R.id.mViewPager)).getChildAt(0);
        tap(page.findViewById(R.id.vMask));
        View gallery = dialogFragmentView(profile, "GalleryDialogFragment", R.id.tvIndicator);
        assertEquals("1 / 2", ((TextView) gallery).getText().toString());

        // The gallery's report button leads to the same ReportMoreDialog as the More button.
        tap(dialogFragmentView(profile, "GalleryDialogFragment", R.id.btnReport));
        tap(dialogFragmentView(profile, "ReportMoreDialog", R.id.btnBlock));
        confirm();
        FragmentManager fm = ((FragmentActivity) profile).getSupportFragmentManager();
        // The gallery closes after the block, and the blocked tip is then checked on the profile
        // underneath it.
        AppDriver.waitFor(() -> fm.findFragmentByTag("GalleryDialogFragment") == null);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tvBlockedTips).getVisibility());
        assertEquals(1, XClient.getProfilesDetails(fay.getId()).execute().body().getRes().getBlockedByMe());
    }

    // ---- helpers ----

    private static Activity openProfile(Activity main, ProfileBean member) throws Exception {
        // Requires the member's row to be on screen already; asserts the intent targets the
        // profile screen before starting it.
        tap(row(main, member.getName()));
        Intent intent = AppDriver.nextStarted();
        assertEquals(PROFILE, intent.getComponent().getClassName());
        Activity profile = AppDriver.start(intent);
        AppDriver.waitFor(() -> loaded(profile) && AppDriver.visibleTexts(profile).contains(member.getName()));
        return profile;
    }

    /**
     * Same as openProfile, but starts from a direct call, with no row and no checked exception.
     */
    private static Activity openProfileDirectly(Activity from, ProfileBean member) {
        AppUtils.toUserProfile(from, member);
        Activity profile = AppDriver.start(AppDriver.nextStarted());
        AppDriver.waitFor(() -> loaded(profile) && AppDriver.visibleTexts(profile).contains(member.getName()));
        return profile;
    }

    /** The server's answer has filled the page: its photos, or the placeholder when there are none. */
    private static boolean loaded(Activity profile) {
        // Reads only view state and makes no server call; both views are cast and read, so both
        // must exist in the profile layout.
        return profile.findViewById(R.id.ivPhoto).getVisibility() == View.VISIBLE
                || ((TextView) profile.findViewById(R.id.tvIndex)).getText().length() > 0;
    }

    private static int likedByMe(ProfileBean member) {
        // Any failure is rethrown as an AssertionError, which lets the waitFor lambdas call this
        // without a checked exception.
        try {
            return XClient.getProfilesDetails(member.getId()).execute().body().getRes().getLikedByMe();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A button of the like / message slot: one row, also once the server's answer filled the page again. */
    private static View slotButton(Activity profile, int id) {
        ViewGroup slots = profile.findViewById(R.id.lytSlot);
        // A duplicated row after the page refills fails here rather than silently returning the
        // first row's button.
        assertEquals(1, slots.getChildCount());
        return slots.getChildAt(0).findViewById(id);
    }

    private static void layout(View view) {
        // Exactly 1080 wide and at most 1920 tall; the view is then laid out at whatever height it
        // measured.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }
}
