/*
 * Signs members in through the real sign-in and forgot-password pages and checks what the app
 * caches and which page it starts next. Members are registered through AppDriver; a second client,
 * otherPhone, acts on the same account, to add a photo or to sign in elsewhere and invalidate this
 * device's token. Because the user database and call manager are process-wide, each test resets
 * them first and settles pending work afterwards. Started intents are awaited with waitForStarted
 * and then started explicitly to obtain the next page.
 */
package app.wellelio.dating;

import static app.wellelio.dating.AppDriver.openSignIn;
import static app.wellelio.dating.AppDriver.otherPhone;
import static app.wellelio.dating.AppDriver.tap;
import static app.wellelio.dating.AppDriver.toastText;
import static app.wellelio.dating.AppDriver.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import x.dating.api.XApi;
import x.dating.api.manager.XCallManager;
import x.dating.api.model.ProfileBean;
import x.dating.api.utils.Md5Utils;
import x.dating.basic.sign.SignInActivity;
import x.dating.basic.splash.SplashActivity;
import x.dating.lib.app.XApp;
import x.dating.lib.badgeview.QBadgeView;
import x.dating.lib.crypt.Base64;
import x.dating.lib.greendao.helper.CUserDBManager;
import x.dating.lib.greendao.service.CUserBeanDBService;
import x.dating.lib.model.CUserBean;

/** Jobs A5, A6 and A7: sign in from Splash, reset a forgotten password, stay signed in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Runs after every test so that work still in flight does not spill into the next test.
     */
    @After
    public void settle() throws Exception {
        AppDriver.settle();
    }

    /**
     * Main is compared and started by name, as the class lives in the app module.
     */
    private static final String MAIN = "app.wellelio.dating.basic.main.MainActivityApp";

    @Before
    public void freshProcess() {
        // A fresh install in a new process: no user database left open by an earlier test, no call
        // record left by an earlier 20003 answer.
        CUserDBManager.destroyInstance();
        XCallManager.getInstance().clear();
        XCallManager.getInstance().setLastCallUrl("");
    }

    @Test
    public void registeredUserSignsInAndLandsOnMainWithItsTabBar() throws Exception {
        String email = newUserWithPhoto("secret1");
        Activity signIn = openSignIn();
        Activity main = signIn(signIn, email, "secret1");

        CUserBean user = CUserBeanDBService.getCachedUserBean();
        assertEquals(email, user.getEmail());
        // The cached password is the MD5 of the typed one, while the random string holds the plain
        // password in Base64.
        assertEquals(Md5Utils.getMD5("secret1"), user.getPassword());
        assertEquals(Base64.encode("secret1".getBytes()), user.getRandomStr());
        // A successful sign-in closes the sign-in page after starting Main.
        assertTrue(signIn.isFinishing());
        // Tab bar with the default item (1, discover) chosen.
        assertEquals(View.VISIBLE, main.findViewById(R.id.mTabMenuLayout).getVisibility());
        assertTrue(main.findViewById(R.id.vSearchCon).isSelected());
        // get_notice fills the connections badge.
        AppDriver.waitFor(() -> main.findViewById(R.id.vConnectionCon).getTag() instanceof QBadgeView);

        tap(main.findViewById(R.id.vMeCon));
        assertTrue(main.findViewById(R.id.vMeCon).isSelected());
        assertFalse(main.findViewById(R.id.vSearchCon).isSelected());
    }

    @Test
    public void formRefusesAnEmptyEmailAWrongPasswordShowsTheServersErrorAndNoPhotoAsksForOne() throws Exception {
        String email = newUser("secret1");
        Activity signIn = openSignIn();
        TextView prompt = signIn.findViewById(R.id.tvPrompt);

        type(signIn, "", "secret1");
        tap(signIn.findViewById(R.id.btnSignIn));
        // The empty email is refused locally, before any request, with a prompt on the form.
        assertEquals("Email is required.", prompt.getText().toString());
        assertEquals(View.VISIBLE, prompt.getVisibility());

        type(signIn, email, "wrong-pass");
        // Editing a field hides the prompt again; INVISIBLE keeps its space in the layout.
        assertEquals(View.INVISIBLE, prompt.getVisibility());
        tap(signIn.findViewById(R.id.btnSignIn));
        // A server refusal arrives asynchronously as a toast, so the test waits for the toast
        // before reading it.
        AppDriver.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The e-mail address or password is incorrect.", toastText());
        assertNull(AppDriver.nextStarted());
        assertFalse(signIn.isFinishing());
        // A failed sign-in caches no member.
        assertNull(XApp.getInstance().getCachedUser());

        // The right password, but the app requires a main photo and this user has none.
        type(signIn, email, "secret1");
        tap(signIn.findViewById(R.id.btnSignIn));
        // The right password caches the member even though it goes on to the photo page rather
        // than Main.
        assertEquals("app.wellelio.dating.basic.sign.SignPhotoActivityApp", waitForStarted().getComponent().getClassName());
        assertEquals(email, XApp.getInstance().getCachedUser().getEmail());
    }

    @Test
    public void forgotPasswordAnswersUnknownAndKnownEmails() throws Exception {
        String email = newUser("secret1");
        Activity signIn = openSignIn();
        tap(signIn.findViewById(R.id.btnPassword));
        Activity forgot = AppDriver.follow(signIn);
        TextView btnDone = forgot.findViewById(R.id.btnDone);

        ((TextView) forgot.findViewById(R.id.etEmail)).setText("nobody@example.com");
        tap(btnDone);
        AppDriver.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("There is no account with this e-mail address.", toastText());
        // After an unknown address the button keeps its reset label, so the user can try again.
        assertEquals(forgot.getString(R.string.btn_reset_pass), btnDone.getText().toString());

        ((TextView) forgot.findViewById(R.id.etEmail)).setText(email);
        tap(btnDone);
        // A known address hides the form, shows the tip and turns the button into sign-in.
        AppDriver.waitFor(() -> forgot.findViewById(R.id.tvTips).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, forgot.findViewById(R.id.mTopLayout).getVisibility());
        assertEquals(forgot.getString(R.string.label_sign_in), btnDone.getText().toString());

        // Now the button signs out and starts again from Splash.
        tap(btnDone);
        assertEquals(SplashActivity.class, AppDriver.follow(forgot).getClass());
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void expiredTokenSignsInAgainSilentlyUntilThePasswordChangedElsewhere() throws Exception {
        String email = newUserWithPhoto("secret1");
        Activity first = signIn(openSignIn(), email, "secret1");
        AppDriver.waitFor(() -> first.findViewById(R.id.vConnectionCon).getTag() instanceof QBadgeView);
        // Saved to prove later that the silent sign-in replaced it.
        String token = XApp.getInstance().getCachedUser().getToken();

        // Signing in on another phone ends this device's token: get_notice answers 20003, the app
        // signs in again with the cached e-mail and password and its retried get_notice succeeds.
        otherPhoneSignIn(email, "secret1");
        Activity main = AppDriver.start(new Intent().setClassName(first, MAIN));
        AppDriver.waitFor(() -> !token.equals(XApp.getInstance().getCachedUser().getToken()));
        AppDriver.waitFor(() -> main.findViewById(R.id.vConnectionCon).getTag() instanceof QBadgeView);
        // A successful silent sign-in starts no page.
        assertNull(AppDriver.nextStarted());

        // The other phone signs in again and changes the password: the silent sign-in fails, so
        // the app closes its pages and asks the user to sign in.
        String otherToken = otherPhoneSignIn(email, "secret1");
        // The old and new passwords go in Base64, as the login request sends them.
        otherPhone(XApi.API_PROFILE_UPDATE, otherToken, "_cm_old_password", b64("secret1"), "_cm_password", b64("secret2"));
        Activity again = AppDriver.start(new Intent().setClassName(first, MAIN));
        Intent next = waitForStarted();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        // The sign-in page is started with this error code as an extra.
        assertEquals(42003L, next.getLongExtra("extra_error_code", 0));
        // Both Main pages are closing, not only the one that received the failure.
        assertTrue(again.isFinishing());
        assertTrue(main.isFinishing());
    }

    /** Registers a user through the app's client; returns the e-mail. */
    private static String newUser(String password) throws Exception {
        // nanoTime keeps addresses distinct between calls and runs.
        String email = "signin" + System.nanoTime() + "@example.com";
        AppDriver.register(email, password);
        return email;
    }

    /** Registers a user who then gives a main photo from another phone. */
    private static String newUserWithPhoto(String password) throws Exception {
        String email = "signin" + System.nanoTime() + "@example.com";
        ProfileBean user = AppDriver.register(email, password);
        otherPhone(XApi.API_PHOTO_UPLOAD_PHOTO, user.getToken(), "_cm_image_url",
                "https://wellelio-media.s3.amazonaws.com/" + user.getId() + ".jpg", "_cm_is_main_photo", "1", "_cm_type", "1");
        return email;
    }

    /**
     * Waits for the intent to Main, checks that it targets Main and starts it, returning the live
     * page.
     */
    private static Activity signIn(Activity signIn, String email, String password) throws Exception {
        type(signIn, email, password);
        tap(signIn.findViewById(R.id.btnSignIn));
        Intent main = waitForStarted();
        assertEquals(MAIN, main.getComponent().getClassName());
        return AppDriver.start(main);
    }

    private static void type(Activity signIn, String email, String password) {
        ((TextView) signIn.findViewById(R.id.etEmail)).setText(email);
        ((TextView) signIn.findViewById(R.id.etPassword)).setText(password);
    }

    private static String b64(String s) {
        return Base64.encode(s.getBytes());
    }

    private static String otherPhoneSignIn(String email, String password) throws Exception {
        // A login from the second client with a null token; the new token is read from res.token,
        // and a missing res fails with a NullPointerException.
        Map<String, Object> resp = otherPhone(XApi.API_PROFILE_LOGIN, null, "_cm_email", email, "_cm_password", b64(password));
        return (String) ((Map<?, ?>) resp.get("res")).get("token");
    }
}
