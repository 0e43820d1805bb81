/*
 * Robolectric tests that drive the Me tab, the profile editing page and the albums page against
 * the stub server, using AppDriver's helpers to tap views, wait for text and read which intent or
 * dialog came up. Each test first makes a member, in most cases with member, which adds a main
 * photo. The member then either signs in from the launcher or is cached as the signed-in user by
 * openMe. Most checks read the page just started, the arguments of the dialog shown, or the
 * profile fetched back with server(). The editing test checks a full round trip: each picked label
 * becomes a code on the server and comes back as the same label on a fresh page.
 */
package app.wellelio.dating;

import static app.wellelio.dating.AppDriver.confirm;
import static app.wellelio.dating.AppDriver.dialog;
import static app.wellelio.dating.AppDriver.otherPhone;
import static app.wellelio.dating.AppDriver.tap;
import static app.wellelio.dating.AppDriver.tapText;
import static app.wellelio.dating.AppDriver.topDialog;
import static app.wellelio.dating.AppDriver.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.wellelio.dating.basic.profile.EditProfilesActivityApp;
import stub.server.StubServer;
import x.dating.api.XApi;
import x.dating.api.XClient;
import x.dating.api.model.ProfileBean;
import x.dating.basic.profiles.AlbumsActivity;
import x.dating.lib.app.XApp;
import x.dating.lib.crypt.Base64;
import x.dating.lib.indicatorseekbar.IndicatorSeekBar;
import x.dating.lib.model.CUserBean;
import x.dating.lib.route.RouteX;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.widget.AgeRangeSeekBar;

/** Jobs C4, C5 and C8: the Me tab and its buttons, editing each profile field, the albums page. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    /**
     * Compared by name with the class of the activity the sign-in flow ends on.
     */
    private static final String MAIN = "app.wellelio.dating.basic.main.MainActivityApp";

    /**
     * Applied around every test here, so each one starts from what AppDriver.freshInstall prepares
     * rather than from what an earlier test left behind.
     */
    @Rule
    public final TestRule freshInstall = AppDriver.freshInstall();

    @Test
    public void meTabFromTheStartShowsMyProfileAndEachButtonOpensItsPage() throws Exception {
        ProfileBean me = member("metab@example.com");
        // The profile update goes in with the member's token before the app starts, so the
        // religion fields are already on the server when the Me tab loads; code "4" is the one
        // later shown as "Protestant".
        otherPhone(XApi.API_PROFILE_UPDATE, me.getToken(), "_cm_religion", "4", "_cm_religion_introduce", "Faith first");

        // launcher → Splash → sign in → main screen → Me tab
        Activity main = AppDriver.signInFromStart("metab@example.com", "secret1");
        assertEquals(MAIN, main.getClass().getName());
        tap(main.findViewById(R.id.vMeCon));
        // Waits until the profile from the server has rendered, so the visible-text checks that
        // follow do not run against an empty tab.
        waitForText(main, "Faith first");
        assertTrue(AppDriver.visibleTexts(main).contains("metab"));
        assertTrue(AppDriver.visibleTexts(main).contains("Protestant"));
        // A member who is not gold sees the subscribe button; the end of this test checks the
        // opposite case.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnSubscribe).getVisibility());

        tap(main.findViewById(R.id.btnEdit));
        // Only the recorded intent's target is compared here; the edit page itself is not started.
        assertEquals(EditProfilesActivityApp.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        tap(main.findViewById(R.id.btnSettings));
        assertEquals("x.dating.basic.settings.SettingsActivity", AppDriver.nextStarted().getComponent().getClassName());
        tap(main.findViewById(R.id.btnSubscribe));
        assertEquals("app.wellelio.dating.billing.BillingActivityApp", AppDriver.nextStarted().getComponent().getClassName());
        tap(main.findViewById(R.id.btnMoments));
        Intent posts = AppDriver.nextStarted();
        assertEquals("x.dating.moments.UserPostsActivity", posts.getComponent().getClassName());
        // The moments button names the member's own id; a missing extra would read as the default
        // 0 and fail.
        assertEquals(me.getId(), posts.getLongExtra("extra_target_id", 0));
        tap(main.findViewById(R.id.ivChange));
        // Upload type 1 is the same type member uses for the main photo, so the change button asks
        // for a new main photo.
        assertEquals(1, dialog(main, "UploadPhotoDialog").getArguments().getInt("upload_type"));
        // Dismissed so the dialog no longer sits over the tab.
        dialog(main, "UploadPhotoDialog").dismiss();

        // A gold member sees no subscribe button on the next start.
        StubServer.setGold(me.getId(), true);
        // A fresh start reloads the profile, which now carries the gold flag set on the stub
        // server.
        Activity again = AppDriver.launch();
        tap(again.findViewById(R.id.vMeCon));
        // Polled rather than asserted at once, because the button only hides after the updated
        // profile reaches the tab.
        AppDriver.waitFor(() -> again.findViewById(R.id.btnSubscribe).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, again.findViewById(R.id.ivGold).getVisibility());
    }

    @Test
    public void eachFieldSavedIsShownAgainFromTheServer() throws Exception {
        ProfileBean me = member("meedit@example.com");
        Activity main = openMe(me);
        waitForText(main, "meedit");
        tap(main.findViewById(R.id.btnEdit));
        // follow starts the page that the tap on btnEdit asked for.
        Activity edit = AppDriver.follow(main);
        assertEquals(EditProfilesActivityApp.class, edit.getClass());
        // Waits until the page has filled its fields from the profile, so the picks below are made
        // on a loaded page.
        AppDriver.waitFor(() -> text(edit, R.id.tvLookingFor).length() > 0);

        // Each pick must map to a server code: Protestant → "4", Every week → "1", Baptist → "2",
        // as the assertions further down show.
        pick(edit, R.id.tvReligion, "Protestant");
        pick(edit, R.id.tvChurchAttendance, "Every week");
        pick(edit, R.id.tvChurchRaised, "Baptist");
        ((EditText) edit.findViewById(R.id.etLifeMotto)).setText("Walk in love");
        // The motto has a save button of its own, apart from the page's btnSave at the end.
        tap(edit.findViewById(R.id.btnSaveLifeMotto));

        tap(edit.findViewById(R.id.tvBirthday));
        View date = topDialog();
        ((DatePicker) date.findViewById(R.id.mDatePicker)).updateDate(1988, 2, 14);
        tap(date.findViewById(R.id.btnSave));
        // Opened again, the picker is on the saved date: Save keeps it.
        tap(edit.findViewById(R.id.tvBirthday));
        // Saving the reopened picker unchanged must keep the date; the server still holds
        // 1988-03-14 afterwards.
        tap(topDialog().findViewById(R.id.btnSave));

        tap(edit.findViewById(R.id.tvRegion));
        // The region picker is started by hand from the intent the tap recorded.
        Activity regions = AppDriver.start(AppDriver.nextStarted());
        // Country, then state, then city are tapped by their visible names, one level after
        // another.
        tapText(regions.getWindow().getDecorView(), "United Kingdom");
        tapText(regions.getWindow().getDecorView(), "England");
        tapText(regions.getWindow().getDecorView(), "London");
        // Saved through the options menu item; idle lets the result reach the edit page.
        shadowOf(regions).clickMenuItem(R.id.action_save);
        AppDriver.idle();

        // Looking for: men too, aged 25 to 40.
        tap(edit.findViewById(R.id.tvLookingFor));
        View lookingFor = topDialog();
        tap(lookingFor.findViewById(R.id.tvGender));
        // topDialog returns the newest window, so here the gender picker opened over the
        // looking-for dialog.
        View genders = topDialog();
        tapText(genders, "Men");
        tap(genders.findViewById(R.id.btnSave));
        ((AgeRangeSeekBar) lookingFor.findViewById(R.id.mRangeSeekBar)).setMinStartValue(25).setMaxStartValue(40).apply();
        tap(lookingFor.findViewById(R.id.btnSave));

        // Height: the user drags the bar to 5'10" (the 23rd step).
        tap(edit.findViewById(R.id.tvHeight));
        View height = topDialog();
        IndicatorSeekBar bar = height.findViewById(R.id.mIndicatorSeekBar);
        // The bar's inner SeekBar is taken as its last child and handed to the tracking callbacks,
        // which the user's drag would call.
        SeekBar track = (SeekBar) bar.getChildAt(bar.getChildCount() - 1);
        bar.onStartTrackingTouch(track);
        // Step 23 is what the server stores as height "23" and what the reloaded page shows as
        // 5'10".
        bar.setProgress(23);
        bar.onStopTrackingTouch(track);
        tap(height.findViewById(R.id.btnSave));
        // Opened again, the bar stands on the saved step: touched and let go without moving, Save keeps it.
        tap(edit.findViewById(R.id.tvHeight));
        height = topDialog();
        bar = height.findViewById(R.id.mIndicatorSeekBar);
        track = (SeekBar) bar.getChildAt(bar.getChildCount() - 1);
        bar.onStartTrackingTouch(track);
        // Touched and released without a move; the stored height stays "23", so this must not
        // reset the value.
        bar.onStopTrackingTouch(track);
        tap(height.findViewById(R.id.btnSave));

        pick(edit, R.id.tvBodyType, "Athletic");
        pick(edit, R.id.tvEducation, "Bachelor's degree");
        pick(edit, R.id.tvEthnicity, "Hispanic / Latino");
        pick(edit, R.id.tvRelationshipStatus, "Never married");
        ((EditText) edit.findViewById(R.id.tvAboutMe)).setText("I like hiking");
        // The page's main save, after the motto and every picker have been used.
        tap(edit.findViewById(R.id.btnSave));

        // Each field reached the server.
        AppDriver.waitFor(() -> "I like hiking".equals(server(me).getIntroduce()));
        ProfileBean saved = server(me);
        assertEquals("4", saved.getReligion());
        assertEquals("1", saved.getReligionServiceCycle());
        assertEquals("2", saved.getReligionBranch());
        assertEquals("Walk in love", saved.getReligionIntroduce());
        assertEquals("1988-03-14", saved.getBirthday());
        assertEquals("London", saved.getCityName());
        assertEquals("3", saved.getFilterGender());
        assertEquals("25", saved.getFilterMinAge());
        assertEquals("40", saved.getFilterMaxAge());
        assertEquals("23", saved.getHeight());
        // Athletic → "2", Bachelor's degree → "8", Hispanic / Latino → "4", Never married → "1".
        assertEquals("2", saved.getBodyType());
        assertEquals("8", saved.getEducation());
        assertEquals("4", saved.getEthnicity());
        assertEquals("1", saved.getRelationship());

        // The page opened again shows them from the server.
        edit.finish();
        // A new instance of the page, so its labels can only come from the server and not from the
        // finished page's state.
        Activity reload = AppDriver.start(new Intent().setClassName(main, EditProfilesActivityApp.class.getName()));
        AppDriver.waitFor(() -> text(reload, R.id.tvReligion).equals("Protestant"));
        assertEquals("Every week", text(reload, R.id.tvChurchAttendance));
        assertEquals("Baptist", text(reload, R.id.tvChurchRaised));
        assertEquals("Walk in love", text(reload, R.id.etLifeMotto));
        assertEquals("1988-03-14", text(reload, R.id.tvBirthday));
        // my own region: the city alone, as makeRegion shows a place in my own state
        assertEquals("London", text(reload, R.id.tvRegion));
        // Filter gender "3" reads back as "Men, Women", followed by the age range 25-40.
        assertEquals("Men, Women, 25-40", text(reload, R.id.tvLookingFor));
        assertEquals("5'10\"", text(reload, R.id.tvHeight));
        assertEquals("Athletic", text(reload, R.id.tvBodyType));
        assertEquals("Bachelor's degree", text(reload, R.id.tvEducation));
        assertEquals("Hispanic / Latino", text(reload, R.id.tvEthnicity));
        assertEquals("Never married", text(reload, R.id.tvRelationshipStatus));
        assertEquals("I like hiking", text(reload, R.id.tvAboutMe));

        // The Me tab took the update event and shows the new profile.
        waitForText(main, "Walk in love");
        assertTrue(AppDriver.visibleTexts(main).contains("Athletic"));
    }

    @Test
    public void albumsRouteOpensThePageWithMyPhotosAndDeletesOne() throws Exception {
        ProfileBean me = member("mealbums@example.com");
        // A public photo (type 3, not main) added from another device, so the grid has something
        // to delete.
        otherPhone(XApi.API_PHOTO_UPLOAD_PHOTO, me.getToken(), "_cm_storage_key", "pub-" + me.getId() + ".jpg", "_cm_type", "3", "_cm_is_main_photo", "0");
        Activity main = openMe(me);
        // Opened through the router by name, not from a button on the tab.
        RouteX.getInstance().make(main).build("AlbumsActivity").navigation();
        Activity albums = AppDriver.follow(main);
        assertEquals(AlbumsActivity.class, albums.getClass());
        RecyclerView grid = albums.findViewById(R.id.mRecyclerView);
        // the main photo first, then the public one and eight empty slots
        AppDriver.waitFor(() -> grid.getAdapter().getItemCount() == 10);
        // The grid is laid out at a fixed size so its view holders exist before they are looked up
        // by position.
        layout(albums);
        View publicPhoto = grid.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, publicPhoto.findViewById(R.id.btnDelete).getVisibility());
        // The main photo slot has no visible delete button, unlike the public photo.
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDelete).getVisibility());

        tap(publicPhoto.findViewById(R.id.btnDelete));
        confirm();
        // Only the main photo remains on the server after the delete.
        AppDriver.waitFor(() -> server(me).getPhotoList().size() == 1);
        layout(albums);
        // Slot 1 is now an empty slot, whose view has no btnDelete at all, so the lookup gives
        // null rather than a hidden view.
        assertTrue(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnDelete) == null);
    }

    @Test
    public void albumsWithoutAMainPhotoOfferItFirstAndAGalleryDeleteEmptiesThePhotosSlot() throws Exception {
        // Registered without a main photo, so slot 0 is the empty main photo slot.
        ProfileBean me = AppDriver.register("mealbums2@example.com", "secret1");
        otherPhone(XApi.API_PHOTO_UPLOAD_PHOTO, me.getToken(), "_cm_storage_key", "pub-" + me.getId() + ".jpg", "_cm_type", "3", "_cm_is_main_photo", "0");
        Activity main = openMe(me);
        RouteX.getInstance().make(main).build("AlbumsActivity").navigation();
        Activity albums = AppDriver.follow(main);
        RecyclerView grid = albums.findViewById(R.id.mRecyclerView);
        // the empty main photo slot first, which adds a main photo (type 1), then the public one and eight empty slots
        AppDriver.waitFor(() -> grid.getAdapter().getItemCount() == 10);
        layout(albums);
        tap(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mPhotoLayout));
        // Tapping the empty main slot asks for upload type 1, the main photo.
        assertEquals(1, dialog(albums, "UploadPhotoDialog").getArguments().getInt("upload_type"));
        dialog(albums, "UploadPhotoDialog").dismiss();
        // Idle after dismissing, so the dialog is gone before the next tap.
        AppDriver.idle();

        // The public photo's gallery → More → Delete: the server forgets it and its own slot empties.
        tap(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivAvatar));
        // The gallery, More and delete dialogs are each found by tag in the order they open.
        tap(dialog(albums, "GalleryDialogFragment").getView().findViewById(R.id.btnMore));
        tap(dialog(albums, "OperatePhotoDialog").getView().findViewById(R.id.btnDelete));
        confirm();
        // With no main photo, deleting the public one leaves the server's list empty.
        AppDriver.waitFor(() -> server(me).getPhotoList().isEmpty());
        AppDriver.idle();
        layout(albums);
        // Slot 1 became an empty slot that has no delete button view.
        assertNull(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnDelete));
    }

    // ---- helpers ----

    /** A member with a main photo; returns the profile with its token. */
    static ProfileBean member(String email) throws Exception {
        ProfileBean me = AppDriver.register(email, "secret1");
        // Type "1" with _cm_is_main_photo "1" marks it as the main photo; the storage key includes
        // the id, so each member gets a different key.
        otherPhone(XApi.API_PHOTO_UPLOAD_PHOTO, me.getToken(), "_cm_storage_key", "main-" + me.getId() + ".jpg", "_cm_type", "1", "_cm_is_main_photo", "1");
        return me;
    }

    /** The member signed in on this device (as sign-in caches one); the main screen opens on the Me tab. */
    static Activity openMe(ProfileBean me) throws Exception {
        CUserBean user = AppUtils.profileToCUser(me);
        // The same password "secret1" that member and register use.
        user.setRandomStr(Base64.encode("secret1".getBytes()));
        XApp.getInstance().cacheUser(user);
        return AppDriver.openMeTab();
    }

    /** The member's profile as the server has it. */
    static ProfileBean server(ProfileBean me) {
        try {
            // Runs the request synchronously; any failure, including a missing body, becomes an
            // AssertionError, so the method can be called from waitFor lambdas without checked
            // exceptions.
            return XClient.getProfilesDetails(me.getId()).execute().body().getRes();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the field, then the option in the picker that opens. */
    private static void pick(Activity activity, int field, String option) throws Exception {
        tap(activity.findViewById(field));
        // topDialog is the picker the tap just opened.
        tapText(topDialog(), option);
        // Checks that the field's label now reads the chosen option.
        assertEquals(option, text(activity, field));
    }

    static String text(Activity activity, int id) {
        // EditText extends TextView, so this also reads the motto and about-me inputs.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Exact 1080 by 1920 measure specs make the RecyclerView lay out and bind its rows; idle
        // then runs whatever the layout posted.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        AppDriver.idle();
    }
}
