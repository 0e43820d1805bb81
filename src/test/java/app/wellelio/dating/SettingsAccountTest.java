/*
 * Tests the account settings screens: the push switch, e-mail change, password change, account
 * deletion and logout. Each screen is opened by class name, filled in and tapped, and the result
 * is checked in three places: the toast, the cached user in XApp, and the server. Server checks go
 * through `otherPhoneAnswer`, a raw form post from outside the app's session. `loginCode` and
 * `code` reduce its answer to the numeric code, so a sign-in can be tried with any address and
 * password. Addresses built with `System.nanoTime` keep each registration distinct.
 */
package app.wellelio.dating;

import static app.wellelio.dating.AppDriver.confirm;
import static app.wellelio.dating.AppDriver.otherPhone;
import static app.wellelio.dating.AppDriver.otherPhoneAnswer;
import static app.wellelio.dating.AppDriver.tap;
import static app.wellelio.dating.AppDriver.toastText;
import static app.wellelio.dating.SettingsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import x.dating.api.XApi;
import x.dating.api.XClient;
import x.dating.api.utils.Md5Utils;
import x.dating.basic.splash.SplashActivity;
import x.dating.lib.afinal.ACache;
import x.dating.lib.app.XApp;
import x.dating.lib.crypt.Base64;
import x.dating.lib.model.CUserBean;

/** Jobs H1, H2, H3, H7 and H8: push switch, e-mail, password, deleting the account, logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAccountTest {

    /**
     * Package prefix of the settings activities; open appends the activity's simple name.
     */
    private static final String SETTINGS = "x.dating.basic.settings.";

    @Rule
    public final TestRule freshDatabase = AppDriver.freshDatabase();

    @Test
    public void pushSwitchIsSavedAndReturnsWhereItWasWhenTheCallFails() throws Exception {
        CUserBean me = signIn("push" + System.nanoTime() + "@example.com");
        Switch push = open("SettingsActivity").findViewById(R.id.mSwitch);
        // The switch starts checked for a freshly signed-in member.
        assertTrue(push.isChecked());

        tap(push);
        // The cached user is updated once the call succeeds; the server check follows it.
        AppDriver.waitFor(() -> "0".equals(XApp.getInstance().getCachedUser().getPushSettings()));
        assertEquals("0", XClient.getProfilesDetails(me.getId()).execute().body().getRes().getPushSettings());

        // The member's other phone turns pushes on; here the connection drops while the switch's call is on its way.
        otherPhone(XApi.API_PROFILE_UPDATE, me.getToken(), "_cm_push_settings", "1");
        // performClick returns at once, so the switch's request is still pending when cancelAll
        // runs on the next line.
        push.performClick();
        // The test relies on the client builder sharing its dispatcher with the app's calls, so
        // that this cancels the switch's request.
        XClient.httpClient.build().dispatcher().cancelAll();
        AppDriver.waitFor(() -> !push.isChecked());
        assertEquals(XApp.getInstance().getString(R.string.tips_network_offline), toastText());
        AppDriver.settle();
        // The failed call leaves the cached value at "0"; the other phone's change is not pulled
        // into the cache.
        assertEquals("0", XApp.getInstance().getCachedUser().getPushSettings());
        // The switch went back once and sent nothing more: the server keeps the other phone's setting.
        assertEquals("1", XClient.getProfilesDetails(me.getId()).execute().body().getRes().getPushSettings());
    }

    @Test
    public void emailChangeNeedsThePasswordAndAFreeAddressThenSignsInWithTheNewOne() throws Exception {
        String taken = "taken" + System.nanoTime() + "@example.com";
        // Registers an address so that it is already in use.
        AppDriver.register(taken, "secret9");
        String old = "email" + System.nanoTime() + "@example.com";
        signIn(old);
        Activity page = open("EmailSettingsActivity");
        String fresh = "new" + System.nanoTime() + "@example.com";

        // Server error messages reach the toast word for word; submitEmail returns whatever the
        // toast shows.
        assertEquals("This e-mail address is already registered.", submitEmail(page, taken, "secret1"));
        assertEquals("The password is incorrect.", submitEmail(page, fresh, "wrong-pass"));
        // Neither failed attempt changes the cached e-mail.
        assertEquals(old, XApp.getInstance().getCachedUser().getEmail());

        assertEquals(page.getString(R.string.tips_email_update_successful), submitEmail(page, fresh, "secret1"));
        assertTrue(page.isFinishing());
        assertEquals(fresh, XApp.getInstance().getCachedUser().getEmail());
        // The remembered user name in ACache is updated along with the cached user.
        assertEquals(fresh, ACache.get(XApp.getInstance()).getAsString("cache_key_username"));
        // The new address signs in with the code that the other successful calls return, and the
        // old address now gets 30001.
        assertEquals(20000, loginCode(fresh, "secret1"));
        assertEquals(30001, loginCode(old, "secret1"));
    }

    @Test
    public void passwordChangeNeedsTheOldOneAndThenOnlyTheNewOneSignsIn() throws Exception {
        String email = "pass" + System.nanoTime() + "@example.com";
        signIn(email);
        Activity page = open("PassSettingsActivity");
        // A mismatch between the new password and its confirmation is caught in the app, so the
        // message comes from resources, not from the server.
        assertEquals(page.getString(R.string.tips_password_not_match), submitPassword(page, "secret1", "secret2", "secret3"));
        assertEquals("The current password is incorrect.", submitPassword(page, "wrong-pass", "secret2", "secret2"));
        // The cached password is the MD5 of the plain text and stays at the old one after both
        // failures.
        assertEquals(Md5Utils.getMD5("secret1"), XApp.getInstance().getCachedUser().getPassword());

        assertEquals(page.getString(R.string.tips_password_update_successful), submitPassword(page, "secret1", "secret2", "secret2"));
        assertTrue(page.isFinishing());
        CUserBean user = XApp.getInstance().getCachedUser();
        assertEquals(Md5Utils.getMD5("secret2"), user.getPassword());
        // randomStr holds the new password as Base64 of its bytes, the same encoding loginCode
        // sends.
        assertEquals(Base64.encode("secret2".getBytes()), user.getRandomStr());
        assertEquals(42003, loginCode(email, "secret1"));
        assertEquals(20000, loginCode(email, "secret2"));

        // A freshly opened password page; its btnPassword leads to the forgot-password screen.
        tap(open("PassSettingsActivity").findViewById(R.id.btnPassword));
        assertEquals(SETTINGS + "ForgotPasswordActivity", AppDriver.nextStarted().getComponent().getClassName());
    }

    @Test
    public void deletingTheAccountNeedsAReasonAndThePasswordThenGoesToSplashAndTheAccountIsGone() throws Exception {
        String email = "delete" + System.nanoTime() + "@example.com";
        // The token is kept so that the old session can be probed once the account is gone.
        String token = signIn(email).getToken();
        // Settings is opened first so the test can check that deletion finishes it too.
        Activity settings = open("SettingsActivity");
        Activity page = open("DeleteAccountActivity");
        TextView reason = page.findViewById(R.id.etContent);
        TextView password = page.findViewById(R.id.etPassword);

        password.setText("secret1");
        tap(page.findViewById(R.id.btnDone));
        // An empty reason is rejected before any confirmation dialog, so no confirm call is
        // needed.
        assertEquals("Reason for leaving is required.", toastText());

        reason.setText("Met someone");
        password.setText("wrong-pass");
        tap(page.findViewById(R.id.btnDone));
        confirm();
        AppDriver.waitFor(() -> "The password is incorrect.".equals(toastText()));
        // A wrong password leaves the page open for another try.
        assertFalse(page.isFinishing());

        password.setText("secret1");
        tap(page.findViewById(R.id.btnDone));
        confirm();
        AppDriver.waitFor(() -> page.isFinishing());
        // follow returns the activity that the finishing page started.
        assertEquals(SplashActivity.class, AppDriver.follow(page).getClass());
        assertTrue(settings.isFinishing());
        // The cached user is cleared, and the next check shows the account can no longer sign in.
        assertNull(XApp.getInstance().getCachedUser());
        assertEquals(30001, loginCode(email, "secret1"));
        // The old session answers that the account was deleted.
        assertEquals(30005, code(XApi.API_PROFILE_GET_NOTICE, token));
    }

    @Test
    public void logoutAfterConfirmingGoesToSplashAndTheNextStartStaysThere() throws Exception {
        String token = signIn("logout" + System.nanoTime() + "@example.com").getToken();
        Activity settings = open("SettingsActivity");
        tap(settings.findViewById(R.id.btnLogout));
        // The confirmation text is read from the latest dialog before it is accepted.
        assertEquals(settings.getString(R.string.logout_dialog_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvAlertDialogMsg)).getText().toString());
        confirm();
        AppDriver.waitFor(() -> settings.isFinishing());
        assertEquals(SplashActivity.class, AppDriver.follow(settings).getClass());
        assertNull(XApp.getInstance().getCachedUser());
        // The old token now gets 20003 instead of an answer.
        assertEquals(20003, code(XApi.API_PROFILE_GET_NOTICE, token));
        // With no cached user, a fresh launch stops at the splash screen.
        assertEquals(SplashActivity.class, AppDriver.launch().getClass());
    }

    private static Activity open(String route) {
        return AppDriver.start(new Intent().setClassName(XApp.getInstance(), SETTINGS + route));
    }

    /** Types the new address and the password, taps Done; returns the prompt the app shows. */
    private static String submitEmail(Activity page, String email, String password) throws InterruptedException {
        ((TextView) page.findViewById(R.id.etEmail)).setText(email);
        ((TextView) page.findViewById(R.id.etPassword)).setText(password);
        // The returned prompt is the toast that the tap produced, read through submit.
        return submit(page);
    }

    private static String submitPassword(Activity page, String old, String pass, String confirm) throws InterruptedException {
        ((TextView) page.findViewById(R.id.etPasswordOld)).setText(old);
        ((TextView) page.findViewById(R.id.etPasswordNew)).setText(pass);
        ((TextView) page.findViewById(R.id.etPassword)).setText(confirm);
        return submit(page);
    }

    private static String submit(Activity page) throws InterruptedException {
        // Clearing the toasts first makes the wait see only the toast from this tap, not one left
        // from an earlier submit.
        ShadowToast.reset();
        tap(page.findViewById(R.id.btnDone));
        AppDriver.waitFor(() -> ShadowToast.getLatestToast() != null);
        return toastText();
    }

    /** What the server answers a sign-in with this e-mail and password from another phone. */
    private static int loginCode(String email, String password) throws Exception {
        // No token, so this is a fresh sign-in; the password is sent as Base64 of its bytes.
        return code(XApi.API_PROFILE_LOGIN, null, "_cm_email", email, "_cm_password", Base64.encode(password.getBytes()));
    }

    /** The code of the server's answer to a form POST from another phone. */
    private static int code(String path, String token, String... form) throws Exception {
        // The code is read as a Number and converted with intValue, which works for any numeric
        // type the parsed answer holds it as.
        return ((Number) otherPhoneAnswer(path, token, form).get("code")).intValue();
    }
}
