/*
 * Robolectric tests of the moments feature: the feed, publishing a photo moment, moment details,
 * the owner's notices and one member's posts. The tests run with native graphics on a screen
 * 1600dp tall. Members and their posts are made through XClient, whose calls run as whichever
 * member act last cached, so each test switches members with act before posting, voting or opening
 * a page. Pages are started by open, which parcels the intent as Android would and records the
 * controller; close destroys the recorded pages in reverse order after each test. openFeed waits
 * for a non-empty feed, so each test posts at least one moment the viewer can see before opening
 * it.
 */
package app.wellelio.dating;

import static app.wellelio.dating.AppDriver.allow;
import static app.wellelio.dating.AppDriver.badge;
import static app.wellelio.dating.AppDriver.dialog;
import static app.wellelio.dating.AppDriver.dialogFragmentView;
import static app.wellelio.dating.AppDriver.pickPicture;
import static app.wellelio.dating.AppDriver.tap;
import static app.wellelio.dating.AppDriver.toastText;
import static app.wellelio.dating.AppDriver.topDialog;
import static app.wellelio.dating.AppDriver.waitForStarted;
import static app.wellelio.dating.AppDriver.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.wellelio.dating.moments.DetailsActivityApp;
import app.wellelio.dating.moments.PublishActivityApp;
import stub.server.StubServer;
import x.dating.api.XClient;
import x.dating.api.model.MomentBean;
import x.dating.api.model.MomentsNoticeBean;
import x.dating.api.model.PhotoBean;
import x.dating.lib.app.XApp;
import x.dating.lib.badgeview.QBadgeView;
import x.dating.lib.model.CUserBean;
import x.dating.moments.NoticesActivity;
import x.dating.moments.UserPostsActivity;
import x.dating.moments.fragment.MomentsFragment;

/** Jobs G1–G5: the moments feed, publishing a photo moment, details, notices and one member's posts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1600dp")
public class MomentsTest {

    /**
     * Class name of the main screen, started by name through open.
     */
    private static final String MAIN = "app.wellelio.dating.basic.main.MainActivityApp";
    /**
     * Controllers in start order, filled by open; close walks it backwards so the last page opened
     * is destroyed first.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** The server's settings point the app's chat connection at this machine, as after a first start. */
    @Before
    public void serverSettings() {
        AppDriver.cacheServerSettings();
    }

    /** Pages left open would still take the bus's events in the next test: they close as Android would. */
    @After
    public void close() throws Exception {
        // Lets pending work finish before the pages are torn down.
        AppDriver.settle();
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
    }

    // ---- members and their posts, made through the app's own client ----

    /** A member with a main photo; a woman (looking for men) or a man (looking for women). */
    private static CUserBean member(String email, boolean woman) throws Exception {
        // The returned bean is what act later caches, so the fields changed on the server are also
        // set on it below to keep the two the same.
        CUserBean user = AppDriver.newMemberSignedIn(email);
        if (woman) {
            // Gender "2" with filter "1" is the woman looking for men described above; the server
            // is updated first, then the cached bean.
            XClient.updateProfiles("_cm_gender", "2").execute();
            XClient.updateProfiles("_cm_filter_gender", "1").execute();
            user.setGender("2");
            user.setFilterGender("1");
        }
        // The main photo's URL is kept on the bean, so a later act caches a member who has one.
        user.setMainPhoto(upload("1", 1).getImageUrl());
        return user;
    }

    /** Makes the member the signed-in one, as sign-in caches a member. */
    private static void act(CUserBean user) {
        // Cleared first so the cache holds only this member.
        XApp.getInstance().clearCachedUser();
        XApp.getInstance().cacheUser(user);
    }

    private static PhotoBean upload(String type, int isMain) throws Exception {
        PhotoBean photo = new PhotoBean();
        // nanoTime keeps each upload's URL distinct; the publish test checks the same prefix on a
        // photo the app uploaded.
        photo.setImageUrl("https://wellelio-media.s3.amazonaws.com/" + System.nanoTime() + ".jpg");
        photo.setType(type);
        photo.setIsMainPhoto(isMain);
        // Returns the server's copy of the photo, which carries the id that postMoment needs.
        return XClient.uploadPhoto(photo).execute().body().getRes();
    }

    /** The member posts a photo moment (photo type 2, then publish with its id); returns the moment's id. */
    private static String post(CUserBean author, String content) throws Exception {
        act(author);
        // The post must answer code 20000; the moment's id is then read as the first item of a
        // one-item page of the author's moments, taken as the newest.
        assertEquals(20000, XClient.postMoment(content, upload("2", 0).getId()).execute().body().getCode());
        return XClient.getMomentsList(author.getId() + "", null, 1, 1).execute().body().getRes().get(0).getId();
    }

    private static MomentBean serverMoment(String id) throws Exception {
        // Returns the moment without checking the code; tests that expect an error read getCode
        // themselves.
        return XClient.getMomentById(id).execute().body().getRes();
    }

    // ---- the pages ----

    /** Starts the page as Android does, with its own copy of the intent (extras cross the process boundary parcelled). */
    private Activity open(Intent started) {
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        // The read position must go back to the start before the intent is rebuilt from the
        // parcel.
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        try {
            // The target class is loaded by name; a missing class fails the test with the
            // component's name.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() creates, starts and resumes the page; the controller is kept so close can
            // destroy it.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            opened.add(controller);
            AppDriver.idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError("not in the build: " + intent.getComponent(), e);
        }
    }

    /** The signed-in member's main screen on the Moments tab (menu 5); returns the feed. */
    private MomentsFragment openFeed(Activity main) throws Exception {
        tap(main.findViewById(R.id.vMomentsCon));
        MomentsFragment feed = (MomentsFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("MomentsFragment");
        // Waits for both the fragment's view and at least one moment, so the feed must have a post
        // this member can see.
        AppDriver.waitFor(() -> feed.getView() != null && !feed.dataList.isEmpty());
        return feed;
    }

    private MomentsFragment openFeed(CUserBean user) throws Exception {
        // The member is cached before the main screen starts, so the page opens as that member.
        act(user);
        return openFeed(open(new Intent().setClassName(RuntimeEnvironment.getApplication(), MAIN)));
    }

    private static List<String> contents(MomentsFragment feed) {
        List<String> contents = new ArrayList<>();
        // Keeps the feed's order, so an index here is also the row's adapter position.
        for (MomentBean bean : feed.dataList) {
            contents.add(bean.getContent());
        }
        return contents;
    }

    /** The feed's row of the moment with this text, scrolled into view. */
    private static View row(MomentsFragment feed, String content) {
        // A text not in the feed gives -1, and the row lookup below then has no view holder.
        int pos = contents(feed).indexOf(content);
        RecyclerView list = feed.getView().findViewById(R.id.mRecyclerView);
        list.scrollToPosition(pos);
        // Scrolling alone does not bind the row; a frame of looper time does.
        frame();
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void frame() {
        // Advances the main looper by 500 ms, running the tasks due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The user confirms the app's question (XAlertDialog). */
    private static void confirm(String question) throws InterruptedException {
        // The question is checked before confirming, so a different dialog on top fails here.
        assertEquals(question, text(topDialog(), R.id.tvAlertDialogMsg));
        AppDriver.confirm();
    }

    /** btnPost → the upload dialog → the gallery (Android asks for the permissions) → square crop → the publish page. */
    private Activity openPublish(Activity main, MomentsFragment feed) throws Exception {
        tap(feed.getView().findViewById(R.id.btnPost));
        tap(dialogFragmentView(main, "UploadPhotoDialog", R.id.btnChoosePhoto));
        // The grant comes back as the gallery intent, which must be a pick action.
        Intent gallery = allow(main, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.ACCESS_MEDIA_LOCATION);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A 300 by 200 picture is not square, so the crop dialog has real work to do before Done.
        pickPicture(main, gallery, 300, 200);
        tap(dialogFragmentView(main, "CropPhotoDialog", R.id.btnDone));
        // type 2 stays on the phone: the feed opens the publish page with the cropped file
        Intent publish = waitForStarted();
        assertEquals(PublishActivityApp.class.getName(), publish.getComponent().getClassName());
        // The publish page gets a path to the cropped file, which must exist on disk.
        assertTrue(new File(publish.getStringExtra("extra_image_url")).exists());
        return open(publish);
    }

    // ---- G2: publish a moment with a photo ----

    @Test
    public void memberSignsInAndPublishesAPhotoMomentThatHeadsTheFeed() throws Exception {
        CUserBean ann = member("ann1@example.com", true);
        // Ann looks for men, so Ben's moment is what fills her feed; openFeed needs one.
        post(member("ben1@example.com", false), "ben1 was here");
        // No member is cached, so the sign-in below is a real one.
        XApp.getInstance().clearCachedUser();

        // launcher → Splash → sign in → main screen
        Activity signIn = AppDriver.openSignIn();
        ((TextView) signIn.findViewById(R.id.etEmail)).setText("ann1@example.com");
        ((TextView) signIn.findViewById(R.id.etPassword)).setText("secret1");
        tap(signIn.findViewById(R.id.btnSignIn));
        // The main screen the sign-in started, opened and recorded like any other page.
        Activity main = open(waitForStarted());
        MomentsFragment feed = openFeed(main);
        assertTrue(contents(feed).contains("ben1 was here"));

        Activity publish = openPublish(main, feed);
        ((TextView) publish.findViewById(R.id.etContent)).setText("Sunny day");
        tap(publish.findViewById(R.id.btnPost));
        // The publish page finishes once the moment is posted.
        AppDriver.waitFor(publish::isFinishing);

        // MomentPostEvent: the feed reloads with the new moment on top
        AppDriver.waitFor(() -> "Sunny day".equals(contents(feed).get(0)));
        assertEquals(View.VISIBLE, row(feed, "Sunny day").findViewById(R.id.btnDelete).getVisibility());
        // on the server: the photo uploaded to S3 as a moment photo (type 2), named by its id
        PhotoBean photo = XClient.getMomentsList(ann.getId() + "", null, 1, 5).execute().body().getRes().get(0).getImagesList().get(0);
        assertEquals("2", photo.getType());
        assertTrue(photo.getImageUrl(), photo.getImageUrl().startsWith("https://wellelio-media.s3.amazonaws.com/"));
    }

    @Test
    public void withoutAPhotoThePublishPageRefusesToPost() throws Exception {
        CUserBean cleo = member("cleo2@example.com", true);
        post(member("ben2@example.com", false), "ben2 was here");
        act(cleo);
        Activity main = open(new Intent().setClassName(RuntimeEnvironment.getApplication(), MAIN));
        // Cleo's feed shows Ben's moment, so openFeed can return.
        Activity publish = openPublish(main, openFeed(main));

        tap(publish.findViewById(R.id.ivEditLabel));
        // The photo is removed only after the delete question is confirmed.
        confirm(publish.getString(R.string.delete_moments_photo_dialog_title));
        ((TextView) publish.findViewById(R.id.etContent)).setText("Words only");
        tap(publish.findViewById(R.id.btnPost));
        // With the photo gone, posting shows this toast even though text was entered.
        assertEquals(publish.getString(R.string.tips_moments_content_requested), toastText());
        AppDriver.settle();
        // The page stays open, and the server has no moment from Cleo.
        assertFalse(publish.isFinishing());
        assertTrue(XClient.getMomentsList(cleo.getId() + "", null, 1, 5).execute().body().getRes().isEmpty());
    }

    // ---- G1: the feed ----

    @Test
    public void feedShowsTheWantedGenderAndOwnPostsLikeUnlikeAndDeleteOwnOnly() throws Exception {
        CUserBean dora = member("dora3@example.com", true);
        String doraPost = post(dora, "dora3 moment");
        post(member("carl3@example.com", false), "carl3 moment");
        CUserBean ben = member("ben3@example.com", false);
        String benPost = post(ben, "ben3 own moment");

        // Ben looks for women: Dora's post and his own, not Carl's
        MomentsFragment feed = openFeed(ben);
        AppDriver.waitFor(() -> contents(feed).containsAll(Arrays.asList("dora3 moment", "ben3 own moment")));
        assertFalse(contents(feed).contains("carl3 moment"));
        // The connection drops while a pull-to-refresh is on its way: the pull ends and the feed stays as it was.
        XClient.httpClient.build().connectionPool().evictAll();
        View pull = feed.getView().findViewById(R.id.mRefreshLayout);
        AppDriver.pull(pull, 1);
        XClient.httpClient.build().dispatcher().cancelAll();
        AppDriver.settle();
        frame();
        // A translation of 0 means the list went back into place, so the pull ended.
        assertEquals(0f, feed.getView().findViewById(R.id.mRecyclerView).getTranslationY(), 0f);
        assertTrue(contents(feed).contains("dora3 moment"));
        View doraRow = row(feed, "dora3 moment");
        // Another member's moment offers More and hides Delete.
        assertEquals(View.VISIBLE, doraRow.findViewById(R.id.btnMore).getVisibility());
        assertEquals(View.GONE, doraRow.findViewById(R.id.btnDelete).getVisibility());

        tap(doraRow.findViewById(R.id.btnLike));
        // One like shows as "1"; after the unlike the count shows as an empty text, not "0".
        AppDriver.waitFor(() -> "1".equals(text(row(feed, "dora3 moment"), R.id.btnLike)));
        assertEquals(1, serverMoment(doraPost).getTotalVotes());
        assertEquals(1, serverMoment(doraPost).getVoted());
        tap(row(feed, "dora3 moment").findViewById(R.id.btnLike));
        AppDriver.waitFor(() -> "".equals(text(row(feed, "dora3 moment"), R.id.btnLike)));
        assertEquals(0, serverMoment(doraPost).getTotalVotes());

        // only the author deletes a moment
        assertEquals(40003, XClient.deleteMoment(doraPost).execute().body().getCode());
        View own = row(feed, "ben3 own moment");
        // His own moment offers Delete and hides More.
        assertEquals(View.GONE, own.findViewById(R.id.btnMore).getVisibility());
        tap(own.findViewById(R.id.btnDelete));
        confirm(feed.getString(R.string.delete_moment_dialog_title));
        AppDriver.waitFor(() -> !contents(feed).contains("ben3 own moment"));
        // The deleted moment now answers 40004, while Dora's is untouched.
        assertEquals(40004, XClient.getMomentById(benPost).execute().body().getCode());
        assertEquals("dora3 moment", serverMoment(doraPost).getContent());
    }

    @Test
    public void blockingThePosterFromMoreTakesTheirPostsOffTheFeed() throws Exception {
        CUserBean eve = member("eve4@example.com", true);
        // Two posts from Eve, so blocking must remove both, not only the tapped one.
        String evePost = post(eve, "eve4 first");
        post(eve, "eve4 second");
        post(member("fay4@example.com", true), "fay4 moment");
        MomentsFragment feed = openFeed(member("ben4@example.com", false));
        AppDriver.waitFor(() -> contents(feed).containsAll(Arrays.asList("eve4 first", "eve4 second", "fay4 moment")));

        tap(row(feed, "eve4 first").findViewById(R.id.btnMore));
        View more = dialog(feed.getActivity(), "MoreDialog").getView();
        // Another member's post offers Report and not Delete.
        assertEquals(View.VISIBLE, more.findViewById(R.id.btnReport).getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.btnDelete).getVisibility());
        // Report with the first reason: the server keeps it.
        tap(more.findViewById(R.id.btnReport));
        RecyclerView reasons = (RecyclerView) dialogFragmentView(feed.getActivity(), "ReportDialog", R.id.rvDataList);
        // The first reason row is chosen before Report is tapped.
        tap(reasons.getChildAt(0).findViewById(R.id.lnlRootView));
        tap(dialogFragmentView(feed.getActivity(), "ReportDialog", R.id.btnReport));
        // The stub server's reports are searched for one naming Eve's id as a Long.
        AppDriver.waitFor(() -> StubServer.reports().stream().anyMatch(r -> Long.valueOf(eve.getId()).equals(r.get("reportedId"))));
        tap(row(feed, "eve4 first").findViewById(R.id.btnMore));
        tap(dialogFragmentView(feed.getActivity(), "MoreDialog", R.id.btnBlock));
        confirm(feed.getString(R.string.tips_block_post_confirm));

        // Both of Eve's moments leave the feed, while Fay's stays.
        AppDriver.waitFor(() -> !contents(feed).contains("eve4 first") && !contents(feed).contains("eve4 second"));
        assertTrue(contents(feed).contains("fay4 moment"));
        // and on the server, for Ben: the feed and the moment itself
        feed.onRefresh();
        AppDriver.waitFor(() -> contents(feed).contains("fay4 moment"));
        assertFalse(contents(feed).contains("eve4 first"));
        // For Ben, Eve's moment itself now answers 40004 too.
        assertEquals(40004, XClient.getMomentById(evePost).execute().body().getCode());
    }

    // ---- G3: details ----

    @Test
    public void rowOpensDetailsWhereALikeAndACommentShowAndReachTheFeed() throws Exception {
        CUserBean gia = member("gia5@example.com", true);
        String giaPost = post(gia, "gia5 moment");
        CUserBean ben = member("ben5@example.com", false);
        MomentsFragment feed = openFeed(ben);
        AppDriver.waitFor(() -> contents(feed).contains("gia5 moment"));

        tap(row(feed, "gia5 moment"));
        Intent intent = waitForStarted();
        assertEquals(DetailsActivityApp.class.getName(), intent.getComponent().getClassName());
        // The row passes the whole moment bean, whose id is Gia's post.
        assertEquals(giaPost, ((MomentBean) intent.getSerializableExtra("extra_moment_bean")).getId());
        Activity details = open(intent);
        // A new moment shows the no-likes tip on its likes tab.
        waitForText(details, details.getString(R.string.tips_moment_no_likes));
        assertTrue(AppDriver.visibleTexts(details).containsAll(Arrays.asList("gia5", "gia5 moment")));

        tap(details.findViewById(R.id.btnLike));
        // Ben's name appears in the likes once his like is in.
        waitForText(details, "ben5");
        assertTrue(AppDriver.visibleTexts(details).contains(details.getString(R.string.tab_likes_cnt) + " 1"));
        assertEquals(1, serverMoment(giaPost).getTotalVotes());

        ((TextView) details.findViewById(R.id.etContent)).setText("Lovely light");
        tap(details.findViewById(R.id.btnPost));
        // the input empties and the comments tab lists the comment
        AppDriver.waitFor(() -> text(details.getWindow().getDecorView(), R.id.etContent).isEmpty()
                && AppDriver.visibleTexts(details).contains("Lovely light"));
        assertTrue(AppDriver.visibleTexts(details).contains(details.getString(R.string.label_comments_cnt) + " 1"));
        // The server's first comment on page 1, page size 15, is this one.
        assertEquals("Lovely light", XClient.getCommentsList(giaPost, 1, 15).execute().body().getRes().get(0).getComments());

        // MomentVoteEvent and MomentCommentsEvent: the feed's row counts both
        assertEquals("1", text(row(feed, "gia5 moment"), R.id.btnLike));
        assertEquals("1", text(row(feed, "gia5 moment"), R.id.btnComments));

        // With more comments than a page (15), the comments tab still counts them all.
        for (int i = 1; i <= 15; i++) {
            // Fifteen more comments make 16, one more than a page of 15.
            XClient.commentMoment(giaPost, "More " + i, gia.getId() + "").execute();
        }
        feed.onRefresh();
        // After a reload the feed's bean carries the full count of 16.
        AppDriver.waitFor(() -> feed.dataList.stream().anyMatch(bean -> bean.getTotalComments() == 16));
        tap(row(feed, "gia5 moment"));
        Activity again = open(waitForStarted());
        tap(again.findViewById(R.id.mTabComments));
        waitForText(again, "More 15");
        // The tab label counts all 16, not the 15 on its first page.
        assertTrue(AppDriver.visibleTexts(again).contains(again.getString(R.string.label_comments_cnt) + " 16"));
    }

    // ---- G4: notices ----

    @Test
    public void anotherMembersLikeAndCommentReachTheOwnersNoticesAndOpenTheMoment() throws Exception {
        CUserBean hana = member("hana6@example.com", true);
        String hanaPost = post(hana, "hana6 moment");
        CUserBean ben = member("ben6@example.com", false);
        act(ben);
        // Ben, cached, votes and comments on Hana's moment; Hana's id goes with each call.
        XClient.voteMoment(hanaPost, hana.getId() + "").execute();
        XClient.commentMoment(hanaPost, "Great view", hana.getId() + "").execute();

        MomentsFragment feed = openFeed(hana);
        View btnNotices = feed.getView().findViewById(R.id.btnNotices);
        // The badge view is set as the button's tag once the notice counts arrive.
        AppDriver.waitFor(() -> btnNotices.getTag() instanceof QBadgeView);
        // the badge shows the new likes and comments that get_notice counts
        assertEquals(2, badge(btnNotices));
        // ben comments again: with his push's banner the feed counts again
        act(ben);
        // The comment goes in as Ben, then Hana is cached again before the push.
        XClient.commentMoment(hanaPost, "Again", hana.getId() + "").execute();
        act(hana);
        // The feed's page is put on top before the push comes in.
        AppDriver.onTop(feed.getActivity());
        AppDriver.push("1006", ben.getId() + "", "ben6", null);
        // Two seconds of looper time let delayed work from the push run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // One like and two comments make 3.
        AppDriver.waitFor(() -> badge(btnNotices) == 3);

        tap(btnNotices);
        Intent intent = waitForStarted();
        assertEquals(NoticesActivity.class.getName(), intent.getComponent().getClassName());
        Activity notices = open(intent);
        AppDriver.waitFor(() -> AppDriver.visibleTexts(notices).containsAll(Arrays.asList("ben6",
                notices.getString(R.string.tips_somebody_comment_moment), notices.getString(R.string.tips_somebody_like_moment))));
        // Opening the notices page leaves no new likes on the server.
        assertEquals(0, XClient.getNotice().execute().body().getRes().getNewMomentsLikes());

        // an item opens the moment, pulled by its id
        RecyclerView list = notices.findViewById(R.id.mRecyclerView);
        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivPhoto));
        Intent open = waitForStarted();
        // Here the id is a string extra, unlike the long id on the posts page.
        assertEquals(hanaPost, open.getStringExtra("extra_target_id"));
        assertTrue(open.getBooleanExtra("extra_is_pull_data", false));
        Activity details = open(open);
        AppDriver.waitFor(() -> AppDriver.visibleTexts(details).containsAll(Arrays.asList("hana6 moment", "ben6")));
    }

    // ---- G5: one member's posts ----

    @Test
    public void moreOpensAllPostsOfThePosterPageByPage() throws Exception {
        CUserBean ivy = member("ivy7@example.com", true);
        // Six posts, one more than the first page of five.
        for (int i = 1; i <= 6; i++) {
            post(ivy, "ivy7 post " + i);
        }
        post(member("jo7@example.com", true), "jo7 moment");
        MomentsFragment feed = openFeed(member("ben7@example.com", false));
        AppDriver.waitFor(() -> contents(feed).contains("ivy7 post 6"));

        tap(row(feed, "ivy7 post 6").findViewById(R.id.btnMore));
        TextView btnAll = (TextView) dialogFragmentView(feed.getActivity(), "MoreDialog", R.id.btnAll);
        // The button's text names the poster.
        assertEquals("View ivy7's Moments", btnAll.getText().toString());
        tap(btnAll);
        Intent intent = waitForStarted();
        assertEquals(UserPostsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ivy.getId(), intent.getLongExtra("extra_target_id", 0));
        Activity posts = open(intent);
        assertTrue(AppDriver.visibleTexts(posts).contains("ivy7's Moments"));

        MomentsFragment list = (MomentsFragment) ((FragmentActivity) posts).getSupportFragmentManager().findFragmentById(R.id.mContainerLayout);
        // The first page holds five, newest first.
        AppDriver.waitFor(() -> list.dataList.size() == 5);
        assertEquals(Arrays.asList("ivy7 post 6", "ivy7 post 5", "ivy7 post 4", "ivy7 post 3", "ivy7 post 2"), contents(list));
        // Loading more appends the second page, which holds only the oldest post.
        list.onLoadMore();
        AppDriver.waitFor(() -> list.dataList.size() == 6);
        assertEquals("ivy7 post 1", contents(list).get(5));
    }
}
