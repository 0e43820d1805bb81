/*
 * Tests the start of the app: a fresh launch lands on Splash, which fetches the server's settings
 * into the app cache and does not fetch again once they are cached. Further tests check that the
 * agreement text's links open pages in the in-app browser, and that a cached signed-in user is
 * sent to the photo step or to Main depending on whether a main photo is set.
 */
package app.wellelio.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import x.dating.basic.settings.BrowserActivity;
import x.dating.basic.splash.SplashActivity;
import x.dating.lib.afinal.ACache;
import x.dating.lib.app.XApp;
import x.dating.lib.model.CUserBean;
import x.dating.lib.utils.PackageUtils;

/** Jobs A1 and A2: the start picks the first screen; Splash fetches the server's settings once. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Opens the ACache named after the package; every settings key this test checks is read from
     * it.
     */
    private static ACache appCache() {
        return ACache.get(XApp.getInstance(), PackageUtils.getPackageName());
    }

    @Test
    public void freshInstallShowsSplashAndCachesTheServersSettingsOnce() throws Exception {
        Activity screen = AppDriver.launch();
        assertEquals(SplashActivity.class, screen.getClass());
        // The settings arrive through an asynchronous fetch, so the test waits until both keys are
        // written.
        AppDriver.waitFor(() -> appCache().getAsString("cache_system_settings") != null
                && appCache().getAsString("system_settings_version") != null);
        assertTrue(appCache().getAsString("cache_system_settings").contains("\"xmppServiceDomain\":\"chat.wellelio.example\""));
        assertEquals("3", appCache().getAsString("cache_can_rate"));

        // A later start finds the settings cached and does not ask again.
        Thread.sleep(500);
        // Lets any fetch still pending from the first start finish; otherwise a late write could
        // replace the marker put next and the test would fail for the wrong reason.
        AppDriver.idle();
        // A marker value: if the second start fetched again, it would overwrite this.
        appCache().put("cache_system_settings", "{\"cached\":1}");
        screen.finish();
        assertEquals(SplashActivity.class, AppDriver.launch().getClass());
        Thread.sleep(500);
        AppDriver.idle();
        // The marker still being there after the second start shows that no new fetch was made.
        assertEquals("{\"cached\":1}", appCache().getAsString("cache_system_settings"));
    }

    @Test
    public void agreementLinksOpenTheirPagesInTheBrowser() {
        Activity splash = AppDriver.launch();
        TextView agreement = splash.findViewById(R.id.tvAgreement);
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
        // Exactly two links are expected, and the second one is the privacy policy.
        assertEquals(2, links.length);

        links[1].onClick(agreement);
        Intent page = AppDriver.nextStarted();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        // The browser gets its page through the extra_target_url extra.
        assertEquals(splash.getString(R.string.app_privacy_policy_url_path), page.getStringExtra("extra_target_url"));
        Activity browser = AppDriver.start(page);
        // The browser screen shows the privacy policy label as one of its visible texts.
        assertTrue(AppDriver.visibleTexts(browser).contains(splash.getString(R.string.label_privacy_policy)));
    }

    @Test
    public void signedInUserWithoutPhotoIsAskedForOneAndWithPhotoGoesToMain() {
        // A cached user with an id, token and random string but no main photo.
        CUserBean user = new CUserBean();
        user.setId(7);
        user.setToken("t");
        user.setRandomStr("r");
        XApp.getInstance().cacheUser(user);
        AppDriver.startLauncher();
        // With no main photo, the launcher sends the user to the photo step.
        assertEquals("app.wellelio.dating.basic.sign.SignPhotoActivityApp", AppDriver.nextStarted().getComponent().getClassName());

        user.setMainPhoto("https://wellelio-media.s3.amazonaws.com/a.jpg");
        XApp.getInstance().cacheUser(user);
        AppDriver.startLauncher();
        Intent main = AppDriver.nextStarted();
        assertEquals("app.wellelio.dating.basic.main.MainActivityApp", main.getComponent().getClassName());
        // Main is told it was opened from TransferActivity through the extra_open_from extra.
        assertEquals("TransferActivity", main.getStringExtra("extra_open_from"));
    }
}
