/*
 * Robolectric tests of the discover filter screens: each test registers members through member(),
 * which writes their profile fields with XClient, then caches the member under test with signIn()
 * and launches the main screen. The filter activities are driven with synthetic touches from
 * slide(), seek() and touch(), and pickers are filled in with pick(). Results are checked in three
 * places: the profile saved on the server, the AppFilters singleton, and the names the deck or
 * list shows. Every member() call signs in as that member, so the subject's own signIn() must come
 * after all of them and just before launch().
 */
package app.wellelio.dating;

import static app.wellelio.dating.AppDriver.allowLocation;
import static app.wellelio.dating.AppDriver.deviceInLosAngeles;
import static app.wellelio.dating.AppDriver.tap;
import static app.wellelio.dating.AppDriver.tapText;
import static app.wellelio.dating.AppDriver.topDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.server.StubServer;
import x.dating.api.XClient;
import x.dating.api.model.ProfileBean;
import x.dating.lib.app.AppFilters;
import x.dating.lib.app.XApp;
import x.dating.lib.model.CUserBean;
import x.dating.lib.model.TabCacheBean;
import x.dating.lib.widget.AgeRangeSeekBar;

/** Jobs B2 and B4: the swipe preferences and the search filters, with their gold gates, narrowing the deck and the list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignUpTest.ShadowFusedLocation.class, SignUpTest.ShadowLosAngelesGeocoder.class})
public class DiscoverFiltersTest {

    // Class name that the started intent is expected to carry whenever a gold-gated filter is
    // touched by a member whose cached gold is 0.
    private static final String BILLING = "app.wellelio.dating.billing.BillingActivityApp";
    // Three comma-separated ids that member() splits into country, state and city fields; the
    // third one is what getFilterCity() later returns for the search filter.
    private static final String LONDON = "2635167,6269131,2643743";
    private static final String LOS_ANGELES = "6252001,5332921,5368361";

    // Applied around each test.
    @Rule
    public final TestRule serverSettings = AppDriver.serverSettings();

    @Test
    public void swipePreferencesOfGenderAndAgeReloadTheDeckWithWhoFits() throws Exception {
        // The other members are registered first because each member() call leaves that member
        // cached as the signed-in one.
        member("mia@example.com", 2, "1990-05-01");
        member("nora@example.com", 2, "2000-01-01");
        member("otto@example.com", 1, "2000-01-01");
        member("paul@example.com", 1, "1990-05-01");
        ProfileBean leo = AppDriver.register("leo@example.com", "secret1");
        // A gold value of 0, though the swipe preferences in this test are not gated.
        signIn(leo, 0);
        Activity main = AppDriver.launch();
        AppDriver.waitFor(() -> AppDriver.visibleTexts(main).containsAll(Arrays.asList("mia", "nora")));

        tap(main.findViewById(R.id.btnFilter));
        Activity filters = AppDriver.follow(main);
        assertEquals("app.wellelio.dating.swipe.SwipeFiltersActivity", filters.getClass().getName());
        tap(filters.findViewById(R.id.tvGender));
        // The test expects the label to read only "Men" after both taps, and the server to store
        // gender "1", the gender given to otto and paul.
        tapText(topDialog(), "Women");
        tapText(topDialog(), "Men");
        // A stray tap beside the multi-choice sheet leaves it open with the choices made.
        ShadowDialog.getLatestDialog().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tap(topDialog().findViewById(R.id.btnSave));
        assertEquals("Men", ((TextView) filters.findViewById(R.id.tvGender)).getText().toString());
        // Moves the max-age thumb from its end at 80 down to 30, using thumbCentre() to turn each
        // age into an x coordinate.
        slide(filters.findViewById(R.id.mRangeSeekBar), 80, 30);
        assertEquals("30", ((TextView) filters.findViewById(R.id.tvMaxAge)).getText().toString());
        tap(filters.findViewById(R.id.btnDone));
        AppDriver.waitFor(filters::isFinishing);

        // Saved on the server and in the cached user; the deck now deals the men up to 30 only.
        ProfileBean saved = XClient.getProfilesDetails(leo.getId()).execute().body().getRes();
        assertEquals("1", saved.getFilterGender());
        assertEquals("30", saved.getFilterMaxAge());
        assertEquals("30", XApp.getInstance().getCachedUser().getFilterMaxAge());
        // With men only and a max age of 30, otto (born 2000) stays on the deck while paul (born
        // 1990) and both women drop out.
        AppDriver.waitFor(() -> AppDriver.visibleTexts(main).contains("otto"));
        List<String> shown = AppDriver.visibleTexts(main);
        assertFalse(shown.contains("paul") || shown.contains("mia") || shown.contains("nora"));
    }

    @Test
    public void searchFiltersAreSavedAndSentAndTheGoldOnesSendANonGoldMemberToBilling() throws Exception {
        // Seven arguments make more.length 4: the region ids, then religion, service cycle and
        // body type. Only these last three differ between the women, along with region, birthday
        // and gender.
        member("tara@example.com", 2, "2000-01-01", LONDON, "1", "1", "2");
        member("uma@example.com", 2, "2000-01-01", LONDON, "2", "1", "2");
        member("vera@example.com", 2, "2000-01-01", LOS_ANGELES, "1", "1", "2");
        member("wendy@example.com", 2, "2000-01-01", LONDON, "1", "2", "2");
        member("xena@example.com", 2, "2000-01-01", LONDON, "1", "1", "4");
        member("yara@example.com", 2, "1990-05-01", LONDON, "1", "1", "2");
        member("zane@example.com", 1, "2000-01-01", LONDON, "1", "1", "2");
        ProfileBean sam = AppDriver.register("sam@example.com", "secret1");
        signIn(sam, 0);
        Activity main = AppDriver.launch();
        tap(main.findViewById(R.id.btnSearch));
        RecyclerView list = main.findViewById(R.id.mRecyclerView);
        AppDriver.waitFor(() -> AppDriver.visibleTexts(main).contains("yara"));

        tap(searchPage(main).findViewById(R.id.btnFilter));
        Activity filters = AppDriver.follow(main);
        assertEquals("app.wellelio.dating.search.FilterActivityApp", filters.getClass().getName());
        // A max age of 30 rules out yara, who is the only one born in 1990.
        slide(filters.findViewById(R.id.mRangeSeekBar), 80, 30);
        tap(filters.findViewById(R.id.tvRegion));
        Activity regions = AppDriver.start(delivered(AppDriver.nextStarted()));
        tapText(regions.getWindow().getDecorView(), "United Kingdom");
        tapText(regions.getWindow().getDecorView(), "England");
        tapText(regions.getWindow().getDecorView(), "London");
        shadowOf(regions).clickMenuItem(R.id.action_save);
        AppDriver.idle();
        assertEquals("London, England, United Kingdom", ((TextView) filters.findViewById(R.id.tvRegion)).getText().toString());
        pick(filters, R.id.tvReligion, "Christian", "Catholic");
        pick(filters, R.id.tvChurchAttendance, "Every week");
        pick(filters, R.id.tvBodyType, "Athletic");

        // Distance, verified only and height need gold: each opens billing and is not applied.
        seek(filters.findViewById(R.id.isbDistance), 0);
        // Each gated control has to start billing on its own, so nextStarted() is checked after
        // every single control.
        assertEquals(BILLING, AppDriver.nextStarted().getComponent().getClassName());
        Switch verified = filters.findViewById(R.id.mSwitch);
        verified.performClick();
        assertEquals(BILLING, AppDriver.nextStarted().getComponent().getClassName());
        assertFalse(verified.isChecked());
        slide(filters.findViewById(R.id.rsbHeight), 48, 30);
        assertEquals(BILLING, AppDriver.nextStarted().getComponent().getClassName());
        tap(filters.findViewById(R.id.btnDone));
        AppDriver.waitFor(filters::isFinishing);

        ProfileBean saved = XClient.getProfilesDetails(sam.getId()).execute().body().getRes();
        // The gender filter is not touched in this test, yet the saved filter is expected to be
        // "2".
        assertEquals("2", saved.getFilterGender());
        assertEquals("30", saved.getFilterMaxAge());
        assertEquals(2643743L, saved.getFilterCity());
        AppFilters sent = AppFilters.getInstance();
        // Compared in this order: religion, church attendance, body type, verify status. The
        // verify status is -1 because the gated switch was not applied.
        assertEquals(Arrays.asList(3, 1, 2, -1), Arrays.asList(sent.getReligion(), sent.getChurchAttendance(), sent.getBodyType(), sent.getVerifyStatus()));
        // Christian or Catholic: Tara and Uma.
        AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 2 && AppDriver.visibleTexts(main).containsAll(Arrays.asList("tara", "uma")));
    }

    @Test
    public void forAGoldMemberDistanceVerifiedOnlyAndHeightApply() throws Exception {
        // Takes effect through the location shadows listed in @Config.
        allowLocation();
        deviceInLosAngeles();
        // Three extra arguments fill in latitude, longitude and height, with no region.
        ProfileBean ada = member("ada@example.com", 2, "2000-01-01", "34.06", "-118.25", "20");
        ProfileBean bea = member("bea@example.com", 2, "2000-01-01", "37.77", "-122.42", "20");
        member("cat@example.com", 2, "2000-01-01", "34.05", "-118.24", "20");
        ProfileBean dee = member("dee@example.com", 2, "2000-01-01", "34.04", "-118.26", "40");
        // Cat is the one left unverified, so the verified-only switch is what filters her out.
        for (ProfileBean verified : new ProfileBean[] {ada, bea, dee}) {
            StubServer.setVerified(verified.getId(), true);
        }
        ProfileBean gil = AppDriver.register("gil@example.com", "secret1");
        // Gold is set both on the stub server and in the cached user, through signIn(gil, 1).
        StubServer.setGold(gil.getId(), true);
        signIn(gil, 1);
        // Every member born in 2000 falls inside the 20–30 age range, so age filters none of them
        // out.
        Map<String, Object> age = new HashMap<>();
        age.put("_cm_filter_min_age", 20);
        age.put("_cm_filter_max_age", 30);
        XClient.updateProfiles(age).execute();
        Activity main = AppDriver.launch();
        tap(main.findViewById(R.id.btnSearch));
        RecyclerView list = main.findViewById(R.id.mRecyclerView);
        AppDriver.waitFor(() -> AppDriver.visibleTexts(main).contains("dee"));

        tap(searchPage(main).findViewById(R.id.btnFilter));
        Activity filters = AppDriver.follow(main);
        seek(filters.findViewById(R.id.isbDistance), 0);
        // The distance filter records the device position in AppFilters asynchronously, so the
        // test waits for it before going on.
        AppDriver.waitFor(() -> AppFilters.getInstance().getGpsLat() != null);
        Switch verified = filters.findViewById(R.id.mSwitch);
        verified.performClick();
        assertTrue(verified.isChecked());
        slide(filters.findViewById(R.id.rsbHeight), 48, 30);
        // A null here means no billing screen was started for this gold member.
        assertNull(AppDriver.nextStarted());
        tap(filters.findViewById(R.id.btnDone));
        AppDriver.waitFor(filters::isFinishing);

        // Within 10 miles of the device (not Bea in San Francisco), verified (not Cat), at most the 30th height (not Dee): Ada only.
        AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 1 && AppDriver.visibleTexts(main).contains("ada"));
    }

    /** Registers a member of the gender and birthday given, with profile fields set as she would set them. */
    private static ProfileBean member(String email, int gender, String birthday, String... more) throws Exception {
        ProfileBean member = AppDriver.register(email, "secret1");
        signIn(member, 0);
        Map<String, Object> fields = new HashMap<>();
        fields.put("_cm_gender", gender);
        fields.put("_cm_birthday", birthday);
        List<String> keys = new ArrayList<>();
        // Any other number of extras sets only gender and birthday.
        if (more.length == 4) {
            keys.addAll(Arrays.asList("_cm_religion", "_cm_religion_service_cycle", "_cm_body_type"));
            String[] region = more[0].split(",");
            fields.put("_cm_country_geo_name_id", region[0]);
            fields.put("_cm_state_geo_name_id", region[1]);
            fields.put("_cm_city_geo_name_id", region[2]);
        } else if (more.length == 3) {
            keys.addAll(Arrays.asList("_cm_latitude", "_cm_longitude", "_cm_height"));
        }
        // Takes the last keys.size() extras. With a length of 4 the offset is 1, which skips the
        // region string; with a length of 3 the offset is 0.
        for (int i = 0; i < keys.size(); i++) {
            fields.put(keys.get(i), more[more.length - keys.size() + i]);
        }
        XClient.updateProfiles(fields).execute();
        return member;
    }

    /** Caches the member as the signed-in one, as sign-in does. */
    private static void signIn(ProfileBean profile, int gold) {
        CUserBean user = new CUserBean();
        user.setId(profile.getId());
        user.setToken(profile.getToken());
        user.setRandomStr("c2VjcmV0MQ==");
        user.setGender(profile.getGender());
        user.setGold(gold);
        user.setMainPhoto("https://wellelio-media.s3.amazonaws.com/" + profile.getId() + ".jpg");
        XApp.getInstance().cacheUser(user);
        // A fresh process: the app's singletons outlive a test in Robolectric's sandbox, a process on a device does not.
        AppFilters.getInstance().clear();
        TabCacheBean.getInstance().clear();
    }

    /** The intent as the started activity gets it on a device: its extras copied through a parcel, not shared. */
    private static Intent delivered(Intent intent) {
        // Writing the intent and reading it back gives the activity its own copy of the extras
        // rather than the caller's objects.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds the parcel so that the read starts at the first byte that was written.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // Returns the parcel to the pool once the copy has been made.
        parcel.recycle();
        return copy;
    }

    private static View searchPage(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("SearchFragment").getView();
    }

    /** Opens a picker of the filter page and picks the options. */
    private static void pick(Activity filters, int field, String... options) throws Exception {
        tap(filters.findViewById(field));
        for (String option : options) {
            tapText(topDialog(), option);
        }
        tap(topDialog().findViewById(R.id.btnSave));
        // The field is expected to list the picked options in tap order, joined by ", ".
        assertEquals(String.join(", ", options), ((TextView) filters.findViewById(field)).getText().toString());
    }

    /** Slides the range bar's thumb that stands at one value to another, as a finger does. */
    private static void slide(AgeRangeSeekBar bar, int from, int to) {
        // Draws the bar once onto an off-screen bitmap before any touches are sent.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        float y = bar.getHeight() / 2f;
        touch(bar, MotionEvent.ACTION_DOWN, thumbCentre(bar, from), y);
        // Adds a halfway move so that the bar receives a drag rather than a jump.
        touch(bar, MotionEvent.ACTION_MOVE, (thumbCentre(bar, from) + thumbCentre(bar, to)) / 2, y);
        touch(bar, MotionEvent.ACTION_MOVE, thumbCentre(bar, to), y);
        touch(bar, MotionEvent.ACTION_UP, thumbCentre(bar, to), y);
        // Runs the main-thread work that is due within one second, so that labels and saves have
        // happened before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Where the centre of a thumb at the value is: the bar's ends are its range (age 18–80, height 1–48). */
    private static float thumbCentre(AgeRangeSeekBar bar, int value) {
        boolean age = bar.getId() == R.id.mRangeSeekBar;
        float min = age ? 18 : 1;
        float max = age ? 80 : 48;
        // The track the thumb centre can travel is the width minus both paddings and one thumb
        // width.
        float usable = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight() - bar.getThumbWidth();
        // For example, with a width of 1000, no padding and a thumb of 40, usable is 960. An age
        // of 30 then gives (30−18)/62 × 960 ≈ 185.8, plus 20 for half a thumb, ≈ 205.8.
        return bar.getPaddingLeft() + (value - min) / (max - min) * usable + bar.getThumbWidth() / 2;
    }

    /** Drags the distance bar's thumb from the middle to the option's tick (0 the nearest). */
    private static void seek(View distance, int option) {
        SeekBar bar = null;
        // If the container holds more than one SeekBar, the last one found is used.
        for (int i = 0; i < ((ViewGroup) distance).getChildCount(); i++) {
            if (((ViewGroup) distance).getChildAt(i) instanceof SeekBar) {
                bar = (SeekBar) ((ViewGroup) distance).getChildAt(i);
            }
        }
        float y = bar.getHeight() / 2f;
        // Each option is 16 steps of the bar's max. Option 0 lands on the left padding; with a max
        // of 64 and a track of 1000, option 1 would land at 250 past it.
        float end = bar.getPaddingLeft() + option * 16f / bar.getMax() * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y);
        // The move to a quarter of the width makes the gesture a drag from the middle before it
        // settles on the tick.
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 4f, y);
        touch(bar, MotionEvent.ACTION_MOVE, end, y);
        touch(bar, MotionEvent.ACTION_UP, end, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same instant, with no meta keys pressed.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
