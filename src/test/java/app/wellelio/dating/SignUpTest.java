/*
 * Drives the sign-up screen under Robolectric from the splash button through the account, basics
 * and religion steps, then checks the next started screen, the cached user and the profile the
 * server returns. Location comes from shadows: a fused client that answers with the GPS provider's
 * last known fix, and geocoders that each return one fixed address, picked per test through
 * @Config. The helpers account, basics and religion must run in that order on the same activity,
 * because each ends by tapping the same btnContinue button that moves to the next step.
 * freshInstall clears the app's singletons before every test, so no test inherits another's
 * sign-up data or cached user.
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
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import x.dating.api.XClient;
import x.dating.api.model.ProfileBean;
import x.dating.api.model.RegisterBean;
import x.dating.api.utils.Md5Utils;
import x.dating.lib.app.XApp;
import x.dating.lib.model.CUserBean;

/** Job A3: a new user signs up in three steps (account, basics with location, religion), then the photo step. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * JUnit runs this after every test, even one whose assertion failed, so AppDriver.settle
     * always gets its turn before the next test starts.
     */
    @After
    public void settle() throws Exception {
        AppDriver.settle();
    }

    /**
     * Compared with getClassName() of the next started intent, so it must be the fully qualified
     * name.
     */
    private static final String PHOTO_STEP = "app.wellelio.dating.basic.sign.SignPhotoActivityApp";

    /**
     * Play services can't run under Robolectric: its fused provider answers here with what the
     * device's own location providers know (set through Robolectric's ShadowLocationManager).
     */
    @Implements(FusedLocationProviderClient.class)
    public static class ShadowFusedLocation {
        /**
         * Replaces the real client's method only in tests that list this shadow; the third test
         * leaves it out, so there the real client answers instead.
         */
        @Implementation
        protected Task<Location> getLastLocation() {
            LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
            // Tasks.forResult gives an already completed task, so the app's listener gets the fix
            // without any background work; with no GPS fix set, the task succeeds with a null
            // location.
            return Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        }
    }

    /** The device's geocoder knows Los Angeles (Robolectric's own shadow keeps addresses per instance). */
    @Implements(Geocoder.class)
    public static class ShadowLosAngelesGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates are copied into the answer, but the place is always Los Angeles and
            // maxResults is ignored.
            return place(Locale.US, "US", "United States", "California", "Los Angeles", latitude, longitude);
        }
    }

    /** The device's geocoder names London, Ontario; the region list also has a London in England. */
    @Implements(Geocoder.class)
    public static class ShadowLondonOntarioGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return place(Locale.CANADA, "CA", "Canada", "Ontario", "London", latitude, longitude);
        }
    }

    /** The geocoder's one answer for a fix. */
    private static List<Address> place(Locale locale, String countryCode, String country, String state, String city,
                                       double latitude, double longitude) {
        // Only country code and name, admin area, locality and the coordinates are set; any other
        // Address field the app reads stays unset.
        Address address = new Address(locale);
        address.setCountryCode(countryCode);
        address.setCountryName(country);
        address.setAdminArea(state);
        address.setLocality(city);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        // Collections.singletonList is immutable, so app code that tried to change this list would
        // throw.
        return Collections.singletonList(address);
    }

    /** A fresh install: the app's singletons outlive a test in Robolectric's sandbox, a process on a device does not. */
    @Before
    public void freshInstall() {
        // Without this, a user cached by an earlier test's Join Now would still count as signed
        // in.
        XApp.getInstance().clearCachedUser();
        // RegisterBean holds the answers typed so far across steps; clearing it makes each test
        // start with empty steps.
        RegisterBean.clear();
    }

    /**
     * These shadows apply to this method only.
     */
    @Test
    @Config(shadows = {ShadowFusedLocation.class, ShadowLosAngelesGeocoder.class})
    public void newUserSignsUpWithTheGpsLocationAndIsAskedForAPhoto() throws Exception {
        allowLocation();
        deviceInLosAngeles();
        // Typing goes on the sign-up activity that openSignUp started, not on the splash screen.
        Activity signUp = openSignUp();
        // A space typed by mistake is dropped, and the typing goes on at the end of the address.
        EditText email = signUp.findViewById(R.id.etEmail);
        for (char key : "jane.gps @example.com".toCharArray()) {
            // Each character goes in at the current cursor, so if the app dropped the space but
            // left the cursor short of the end, later characters would land mid-text and the
            // assertion below would fail.
            email.getText().insert(email.getSelectionEnd(), String.valueOf(key));
        }
        assertEquals("jane.gps@example.com", email.getText().toString());
        account(signUp, "janedoe", "jane.gps@example.com", "secret1");

        TextView region = signUp.findViewById(R.id.tvRegion);
        // The fix and the geocoding reach the field through posted callbacks, so the test waits
        // until the region text appears.
        AppDriver.waitFor(() -> region.length() > 0);
        assertEquals("Los Angeles, California, United States", region.getText().toString());
        // Passes when no dialog was ever shown or the locating dialog has closed once the region
        // was filled.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        basics(signUp);
        religion(signUp, "Pray often");

        // A successful join starts the photo step and finishes sign-up.
        assertEquals(PHOTO_STEP, AppDriver.nextStarted().getComponent().getClassName());
        assertTrue(signUp.isFinishing());
        CUserBean user = XApp.getInstance().getCachedUser();
        // The cached user keeps the MD5 of the typed password, not the plain text.
        assertEquals(Md5Utils.getMD5("secret1"), user.getPassword());
        // Reads the profile back from the server with the id of the user cached on join, so these
        // checks cover what was sent, not only what the screen showed.
        ProfileBean profile = XClient.getProfilesDetails(user.getId()).execute().body().getRes();
        assertEquals("jane.gps@example.com", profile.getEmail());
        assertEquals("janedoe", profile.getName());
        assertEquals("2", profile.getGender());
        assertEquals("1990-05-01", profile.getBirthday());
        // The city id is the one the app matched to the geocoder's locality, since the geocoder
        // itself returns no id.
        assertEquals("5368361", String.valueOf(profile.getCityGeoNameId()));
        assertEquals("Los Angeles", profile.getCityName());
        assertEquals("4", profile.getReligion());
        assertEquals("1", profile.getReligionServiceCycle());
        assertEquals("2", profile.getReligionBranch());
        assertEquals("Pray often", profile.getReligionIntroduce());
    }

    /**
     * The geocoder answers London, Ontario, while the region list also has a London in England, so
     * a lookup by city name alone could pick the wrong one.
     */
    @Test
    @Config(shadows = {ShadowFusedLocation.class, ShadowLondonOntarioGeocoder.class})
    public void theGpsCityIsTheOneOfThatNameInTheUsersCountryAndRegion() throws Exception {
        allowLocation();
        deviceInLosAngeles(); // a GPS fix; the geocoder alone names the place
        Activity signUp = openSignUp();
        account(signUp, "lenaparker", "lena.gps@example.com", "secret1");
        TextView region = signUp.findViewById(R.id.tvRegion);
        AppDriver.waitFor(() -> region.length() > 0);
        assertEquals("London, Ontario, Canada", region.getText().toString());
        // Read from RegisterBean straight after step 1, before anything is sent to the server.
        assertEquals(6058560, RegisterBean.getInstance().getCityId());
    }

    /**
     * No shadows are listed here, so the real fused client runs and its task fails.
     */
    @Test
    public void withoutPlayServicesTheUserPicksTheRegionFromTheList() throws Exception {
        allowLocation();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is switched on but no fix is set, unlike in the tests that call deviceInLosAngeles.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity signUp = openSignUp();
        account(signUp, "johnsmith", "john.region@example.com", "secret2");

        // Without Play services the fused provider's task fails: the spinner closes, the app says so
        // and opens the region list.
        Dialog locating = ShadowDialog.getLatestDialog();
        // The sleep gives the failed task time to complete, and idle then runs the callbacks it
        // posted to the main thread.
        Thread.sleep(1000);
        AppDriver.idle();
        assertFalse(locating.isShowing());
        assertEquals(signUp.getString(R.string.tips_location_failed), AppDriver.toastText());
        // The app opens the region list by itself after the failure; nextStarted takes that intent
        // off the queue, so the tap below must start a new one.
        assertEquals(XRegionActivityApp.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        TextView region = signUp.findViewById(R.id.tvRegion);
        // The failure leaves the region empty, so nothing from a location reaches RegisterBean.
        assertEquals("", region.getText().toString());

        tap(region);
        Intent pick = AppDriver.nextStarted();
        assertEquals(XRegionActivityApp.class.getName(), pick.getComponent().getClassName());
        Activity regions = AppDriver.start(pick);
        // Country, then state, then city are tapped in turn on the same list screen.
        tapText(regions.getWindow().getDecorView(), "United Kingdom");
        tapText(regions.getWindow().getDecorView(), "England");
        tapText(regions.getWindow().getDecorView(), "London");
        // Saving finishes the region list and hands the pick back to sign-up, which fills tvRegion
        // from it.
        shadowOf(regions).clickMenuItem(R.id.action_save);
        AppDriver.idle();
        assertTrue(regions.isFinishing());
        assertEquals("London, England, United Kingdom", region.getText().toString());
        basics(signUp);
        religion(signUp, "Love thy neighbour");

        assertEquals(PHOTO_STEP, AppDriver.nextStarted().getComponent().getClassName());
        CUserBean user = XApp.getInstance().getCachedUser();
        ProfileBean profile = XClient.getProfilesDetails(user.getId()).execute().body().getRes();
        assertEquals("john.region@example.com", profile.getEmail());
        // The country, state and city ids stored here all come from the list pick.
        assertEquals("2635167", profile.getCountryGeoNameId());
        assertEquals("6269131", profile.getStateGeoNameId());
        assertEquals("2643743", profile.getCityGeoNameId());
        assertEquals("London", profile.getCityName());
    }

    @Test
    @Config(shadows = {ShadowFusedLocation.class, ShadowLosAngelesGeocoder.class})
    public void badAccountInputAndATakenEmailAreRefusedWithTheAppsMessages() throws Exception {
        // Creates an account in advance so that this e-mail is already registered when Join Now is
        // tapped later.
        AppDriver.register("taken@example.com", "secret9");
        allowLocation();
        deviceInLosAngeles();
        Activity signUp = openSignUp();
        // Each row holds a name, e-mail and password, then the prompt expected. Every row breaks
        // one rule: a name too short, a name with digits, a name matching the e-mail's local part,
        // an e-mail without a dot after the @, a five-character password (the seven-character
        // secret1 passes), a password with a space, and a 31-character password.
        String[][] refused = {
                {"jane", "jane.doe@example.com", "secret1", signUp.getString(R.string.tips_username_less)},
                {"jane123456", "jane.doe@example.com", "secret1", signUp.getString(R.string.tips_username_cantons_number)},
                {"janedoe", "janedoe@example.com", "secret1", signUp.getString(R.string.tips_username_email_same)},
                {"janedoe", "jane.doe@example", "secret1", signUp.getString(R.string.tips_email_format_invalid)},
                {"janedoe", "jane.doe@example.com", "abc12", signUp.getString(R.string.tips_password_less)},
                {"janedoe", "jane.doe@example.com", "abc 123", signUp.getString(R.string.tips_password_blank)},
                {"janedoe", "jane.doe@example.com", "a123456789b123456789c123456789d", signUp.getString(R.string.tips_password_too_long)},
        };
        // account retypes all three fields for each row, so a wrong value from the previous row
        // never carries over.
        for (String[] input : refused) {
            account(signUp, input[0], input[1], input[2]);
            assertEquals(input[3], prompt(signUp).getText().toString());
            // The username field still showing means the refusal kept the user on step 1.
            assertTrue(signUp.findViewById(R.id.etUsername).isShown());
        }

        // The taken e-mail passes every check on the screen; it is refused only after Join Now
        // sends the sign-up.
        account(signUp, "janedoe", "taken@example.com", "secret1");
        TextView region = signUp.findViewById(R.id.tvRegion);
        AppDriver.waitFor(() -> region.length() > 0);
        basics(signUp);
        religion(signUp, "Pray often");
        // Compared as literal text, not as a string resource.
        assertEquals("This e-mail address is already registered.", prompt(signUp).getText().toString());
        // A refused join starts no screen and caches no user.
        assertNull(AppDriver.nextStarted());
        assertNull(XApp.getInstance().getCachedUser());
    }

    private static Activity openSignUp() throws Exception {
        // Starts the app the way AppDriver.launch does; the splash screen it returns carries the
        // sign-up button.
        Activity splash = AppDriver.launch();
        tap(splash.findViewById(R.id.btnSignUp));
        Intent next = AppDriver.nextStarted();
        // The check runs before the intent is started, so a wrong target fails here rather than
        // later on a missing view.
        assertEquals("app.wellelio.dating.basic.sign.SignUpActivityApp", next.getComponent().getClassName());
        return AppDriver.start(next);
    }

    /** Step 1: types the account and taps Next. */
    private static void account(Activity signUp, String name, String email, String password) throws Exception {
        ((EditText) signUp.findViewById(R.id.etUsername)).setText(name);
        ((EditText) signUp.findViewById(R.id.etEmail)).setText(email);
        ((EditText) signUp.findViewById(R.id.etPassword)).setText(password);
        // One tap sends all three fields; a refusal shows in tvPrompt and leaves these fields on
        // screen for the next try.
        tap(signUp.findViewById(R.id.btnContinue));
    }

    /** Step 2: gender Woman and birthday 1990-05-01 through their pickers, then Next. */
    private static void basics(Activity signUp) throws Exception {
        // Gender and birthday are each picked in a dialog, which topDialog finds as the one on
        // top.
        tap(signUp.findViewById(R.id.tvGender));
        tapText(topDialog(), "Woman");
        assertEquals("Woman", ((TextView) signUp.findViewById(R.id.tvGender)).getText().toString());

        tap(signUp.findViewById(R.id.tvBirthday));
        // DatePicker months count from zero, so updateDate(1990, 4, 1) sets May and the field
        // below shows 1990-05-01.
        View picker = topDialog();
        ((DatePicker) picker.findViewById(R.id.mDatePicker)).updateDate(1990, 4, 1);
        tap(picker.findViewById(R.id.btnSave));
        assertEquals("1990-05-01", ((TextView) signUp.findViewById(R.id.tvBirthday)).getText().toString());
        // The same button as in step 1 now moves on from step 2.
        tap(signUp.findViewById(R.id.btnContinue));

    }

    /** Step 3: religion, church attendance and upbringing through their pickers, a motto, then Join Now. */
    private static void religion(Activity signUp, String motto) throws Exception {
        // Each of the three fields opens its own list dialog, and each choice closes it before the
        // next tap.
        tap(signUp.findViewById(R.id.tvReligion));
        tapText(topDialog(), "Protestant");
        tap(signUp.findViewById(R.id.tvChurchAttendance));
        tapText(topDialog(), "Every week");
        tap(signUp.findViewById(R.id.tvChurchRaised));
        tapText(topDialog(), "Baptist");
        ((EditText) signUp.findViewById(R.id.etLifeMotto)).setText(motto);
        TextView join = signUp.findViewById(R.id.btnContinue);
        // The button's label changes to Join Now on the last step, so this also checks that step 3
        // was reached.
        assertEquals(signUp.getString(R.string.label_join_now), join.getText().toString());
        tap(join);
        // Join Now sends the sign-up to the server, so the test waits until sign-up either
        // finishes on success or shows a prompt on refusal; both outcomes end the wait.
        AppDriver.waitFor(() -> signUp.isFinishing() || prompt(signUp).length() > 0);
    }

    /**
     * The sign-up screen's message line, where each step's refusals appear.
     */
    private static TextView prompt(Activity signUp) {
        return signUp.findViewById(R.id.tvPrompt);
    }
}
