/*
 * Drives the settings pages under Robolectric: each test gets a signed-in member, starts a page by
 * its class name, taps buttons and checks the intents those taps record. Robolectric records
 * started intents without launching them, so a test that needs the next page starts it itself
 * through AppDriver. Browser pages are checked twice: once for the URL and extras handed over, and
 * once for the page title fetched over HTTP, which must equal the app label. The rate-us test
 * writes the app's ACache keys directly to steer RateUsUtils.
 */
package app.wellelio.dating;

import static app.wellelio.dating.AppDriver.otherPhone;
import static app.wellelio.dating.AppDriver.tap;
import static app.wellelio.dating.AppDriver.toastText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import x.dating.api.XApi;
import x.dating.api.model.ProfileBean;
import x.dating.basic.settings.BrowserActivity;
import x.dating.basic.settings.SettingsActivity;
import x.dating.basic.sign.utils.SignUtils;
import x.dating.lib.afinal.ACache;
import x.dating.lib.app.XApp;
import x.dating.lib.handler.CrashHandler;
import x.dating.lib.model.CUserBean;
import x.dating.lib.route.RouteX;
import x.dating.lib.utils.PackageUtils;
import x.dating.lib.utils.RateUsUtils;

/** Jobs H0, H6, H9, H10 and H11: the settings hub and the pages that only show or hand over. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Package prefix of the settings activities; route names are appended to it to form full class
     * names, both to start pages and to compare against started intents.
     */
    private static final String SETTINGS = "x.dating.basic.settings.";

    /**
     * JUnit applies this rule around every test method in the class.
     */
    @Rule
    public final TestRule freshDatabase = AppDriver.freshDatabase();

    @Test
    public void fromTheStartTheMeTabOpensSettingsWhoseRowsOpenTheirPages() throws Exception {
        // The nanoTime suffix gives each run a distinct address, so registering never collides
        // with a member created by an earlier run.
        String email = "hub" + System.nanoTime() + "@example.com";
        ProfileBean user = AppDriver.register(email, "secret1");
        // Gives the new member a main photo from a second client, so signing in leads to the main
        // page; SignInTest shows that a member without one is sent to the photo page.
        otherPhone(XApi.API_PHOTO_UPLOAD_PHOTO, user.getToken(), "_cm_image_url",
                "https://wellelio-media.s3.amazonaws.com/" + user.getId() + ".jpg", "_cm_is_main_photo", "1", "_cm_type", "1");
        Activity main = AppDriver.signInFromStart(email, "secret1");
        tap(main.findViewById(R.id.vMeCon));
        tap(main.findViewById(R.id.btnSettings));
        // The settings tap only records an intent, so follow is needed to obtain the started page.
        Activity settings = AppDriver.follow(main);
        assertEquals(SettingsActivity.class, settings.getClass());
        assertTrue(AppDriver.visibleTexts(settings).contains(settings.getString(R.string.label_push_notifications)));

        // Each row must record an intent for the named settings activity; assertOpens consumes
        // that intent, so the next check starts from an empty queue.
        assertOpens(settings, R.id.btnUpdateEmail, "EmailSettingsActivity");
        assertOpens(settings, R.id.btnPassword, "PassSettingsActivity");
        assertOpens(settings, R.id.btnBlock, "BlacklistActivity");
        assertOpens(settings, R.id.btnFeedback, "FeedbackActivity");
        assertOpens(settings, R.id.btnDelete, "DeleteAccountActivity");
        assertOpens(settings, R.id.btnPPSA, "TeamsActivity");
        // H6: the Play Store page of this app.
        tap(settings.findViewById(R.id.btnRateUs));
        Intent store = AppDriver.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store URL carries this app's own package name as its id.
        assertEquals("https://play.google.com/store/apps/details?id=app.wellelio.dating", store.getDataString());
        // H9: privacy policy in the in-app browser.
        tap(settings.findViewById(R.id.btnPrivacyPolicy));
        Intent browser = AppDriver.nextStarted();
        assertEquals(SETTINGS + "BrowserActivity", browser.getComponent().getClassName());
        assertEquals(settings.getString(R.string.app_privacy_policy_url_path), browser.getStringExtra("extra_target_url"));
        assertEquals("Privacy Policy", browser.getStringExtra("extra_page_title"));
        // Fetches the policy URL over HTTP, so this check needs network access and a 200 HTML
        // answer whose title equals the launcher label.
        assertEquals(label(settings), pageTitle(browser.getStringExtra("extra_target_url")));
    }

    @Test
    public void teamsOpensTheTermsInTheBrowserWhoseMailLinksGoToAnEmailApp() throws Exception {
        Activity teams = open("TeamsActivity");
        tap(teams.findViewById(R.id.btnTermsOfService));
        Activity browser = AppDriver.follow(teams);
        assertEquals(BrowserActivity.class, browser.getClass());
        assertTrue(AppDriver.visibleTexts(browser).contains("Terms of Service"));
        WebView web = browser.findViewById(R.id.mWebView);
        // The WebView shadow keeps the last URL passed to it, which shows what the browser page
        // actually loaded rather than what was handed to it.
        assertEquals(browser.getString(R.string.app_service_agreement_url_path), shadowOf(web).getLastLoadedUrl());
        assertEquals(label(browser), pageTitle(shadowOf(web).getLastLoadedUrl()));

        // An e-mail app is installed; the page's mailto link goes to it with the address and subject.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "com.example.mail.Compose";
        // Without a resolvable handler for a SENDTO mailto intent, the page would have nowhere to
        // send the link; this registers a fake compose activity.
        shadowOf(browser.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        // A true result means the WebView does not load the mailto URL itself; the app handles it
        // instead. The subject's %20 comes back decoded as a space.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:help@example.com?subject=Hello%20there"));
        Intent mail = AppDriver.nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"help@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hello there", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Blind copies stay blind, and a mail link with no address opens nothing.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:help@example.com?bcc=boss@example.com"));
        mail = AppDriver.nextStarted();
        assertArrayEquals(new String[]{"boss@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_BCC));
        assertNull(mail.getStringArrayExtra(Intent.EXTRA_CC));
        // A bare mailto with no address is still consumed (true), yet no intent is recorded.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:"));
        assertNull(AppDriver.nextStarted());
    }

    @Test
    public void rateUsPromptFollowsTheServersBitsAndShowsAtMostTwiceInTheTimeLimit() throws Exception {
        FragmentActivity settings = (FragmentActivity) open("SettingsActivity");
        ACache cache = ACache.get(XApp.getInstance(), PackageUtils.getPackageName());
        // The server allows only the rate-for-free prompts (bit 2): no rate-us prompt.
        cache.put("cache_can_rate", "2");
        assertFalse(prompted(settings));
        // Bit 1 allowed: two prompts, then none within the time limit.
        cache.put("cache_can_rate", "3");
        assertTrue(prompted(settings));
        assertTrue(prompted(settings));
        assertFalse(prompted(settings));
        // A new time window: the prompt shows again, and "Rate" opens the Play Store and ends the prompts for this version.
        cache.put(RateUsUtils.CACHE_KEY_RATE_TIME, (System.currentTimeMillis()
                - settings.getResources().getInteger(R.integer.app_rate_max_time_limit) * 3600_000L - 1000) + "_2");
        assertTrue(prompted(settings));
        tap(((androidx.fragment.app.DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("RateUsDialog"))
                .getView().findViewById(R.id.btnYes));
        assertEquals(Intent.ACTION_VIEW, AppDriver.nextStarted().getAction());
        // Clearing the time record does not bring the prompt back, so the stop after "Rate" does
        // not depend on this key.
        cache.put(RateUsUtils.CACHE_KEY_RATE_TIME, "");
        assertFalse(prompted(settings));
    }

    @Test
    public void crashLogsPageShowsTheLoggedCrashCopiesItAndTheSettingsButtonClearsIt() throws Exception {
        Activity settings = open("SettingsActivity");
        View bottom = settings.findViewById(R.id.mBottomLayout);
        assertEquals(View.GONE, bottom.getVisibility());
        // The thread name is what the crash page must later show, next to the exception text.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("settings test crash");
        }, "crasher");
        crashing.start();
        // join waits until the thread has died from the uncaught exception, so the crash is
        // recorded before the page reads it.
        crashing.join();

        // The hidden button still opens the page.
        tap(settings.findViewById(R.id.btnGo));
        Activity logs = AppDriver.follow(settings);
        String shown = ((TextView) logs.findViewById(R.id.tvContent)).getText().toString();
        assertTrue(shown, shown.contains("crasher") && shown.contains("java.lang.IllegalStateException: settings test crash"));
        tap(logs.findViewById(R.id.btnReport));
        // The copy happens only after the dialog opened by the tap is accepted.
        AppDriver.confirm();
        ClipboardManager clip = (ClipboardManager) logs.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shown, clip.getPrimaryClip().getItemAt(0).getText().toString());

        tap(settings.findViewById(R.id.btnUpdate));
        AppDriver.confirm();
        // An empty string, not null, is what the cleared log reads back as.
        assertEquals("", CrashHandler.getInstance().readLogFile());
        // Opened directly by class, because the assertion is about the page with an empty log,
        // where the report button is hidden.
        Activity empty = AppDriver.start(new Intent(settings, _cm_CrashLogsActivity.class));
        assertEquals(View.GONE, empty.findViewById(R.id.btnReport).getVisibility());
    }

    @Test
    public void accountSettingsRouteOpensThePageAndDeleteAsksForThePasswordFirst() throws Exception {
        Activity settings = open("SettingsActivity");
        RouteX.getInstance().make(settings).build("AccountSettingsActivity").navigation();
        Intent route = AppDriver.nextStarted();
        // Checked before starting it, so an unknown route fails here with a clear message instead
        // of a NullPointerException.
        assertNotNull(route);
        Activity account = AppDriver.start(route);
        assertOpens(account, R.id.btnUpdateEmail, "EmailSettingsActivity");
        assertOpens(account, R.id.btnPassword, "PassSettingsActivity");

        tap(account.findViewById(R.id.btnDelete));
        // The delete button shows a password dialog rather than starting a page; this is the most
        // recent dialog created.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.etPassword)).setText("wrong-pass");
        tap(dialog.findViewById(R.id.btnDone));
        // A wrong password only shows a toast: no page starts and the dialog stays open for
        // another try.
        assertEquals(account.getString(R.string.tips_incorrect_password), toastText());
        assertNull(AppDriver.nextStarted());
        assertTrue(dialog.isShowing());

        ((TextView) dialog.findViewById(R.id.etPassword)).setText("secret1");
        // "secret1" is accepted, so it must be the password the member from open was created with.
        tap(dialog.findViewById(R.id.btnDone));
        assertFalse(dialog.isShowing());
        assertEquals(SETTINGS + "DeleteAccountActivity", AppDriver.nextStarted().getComponent().getClassName());
    }

    /** A member signed in on this device, as sign-in leaves one. */
    static CUserBean signIn(String email) throws Exception {
        AppDriver.cacheServerSettings();
        SignUtils.makeRandomStr();
        return AppDriver.newMemberSignedIn(email);
    }

    /** Opens the settings page with this route name for a signed-in member. */
    private static Activity open(String route) throws Exception {
        // Reuses the cached member when there is one, so several open calls in one test act for
        // the same member.
        if (XApp.getInstance().getCachedUser() == null) {
            signIn("settings" + System.nanoTime() + "@example.com");
        }
        // The component is set on the application context's package, so any route name resolves to
        // an activity of this app.
        return AppDriver.start(new Intent().setClassName(XApp.getInstance(), SETTINGS + route));
    }

    private static boolean prompted(FragmentActivity activity) {
        // Presence is tested by fragment tag, so a dialog left from an earlier call must be
        // removed first or it would count as a new prompt.
        androidx.fragment.app.Fragment old = activity.getSupportFragmentManager().findFragmentByTag("RateUsDialog");
        if (old != null) {
            // commitNow removes the fragment before doRateUs runs, not at some later pass of the
            // main looper.
            activity.getSupportFragmentManager().beginTransaction().remove(old).commitNow();
        }
        RateUsUtils.doRateUs(activity.getSupportFragmentManager(), R.string.label_rate_us_rate, null);
        // Lets the work queued by doRateUs run, so a dialog it shows is attached before the tag
        // lookup.
        AppDriver.idle();
        return activity.getSupportFragmentManager().findFragmentByTag("RateUsDialog") != null;
    }

    /** The app's label, as the launcher shows it (the manifest's android:label). */
    private static String label(Activity page) {
        return page.getPackageManager().getApplicationLabel(page.getApplicationInfo()).toString();
    }

    /** The title of the page at the URL, as the browser gets it: the server answers it as HTML. */
    private static String pageTitle(String url) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(page.getContentType().startsWith("text/html"));
        String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // With (?s) the dots also cross newlines. For "<head><title>Abc</title></head>" the result
        // is "Abc". If there is no title, the whole page comes back and the comparison fails.
        return html.replaceFirst("(?s).*<title>(.*)</title>.*", "$1");
    }

    private static void assertOpens(Activity page, int button, String activity) throws InterruptedException {
        tap(page.findViewById(button));
        Intent next = AppDriver.nextStarted();
        // The activity name is the failure message, so a missing intent says which row failed.
        assertNotNull(activity, next);
        assertEquals(SETTINGS + activity, next.getComponent().getClassName());
    }
}
