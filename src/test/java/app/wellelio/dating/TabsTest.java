package app.wellelio.dating;

import static app.wellelio.dating.AppDriver.tap;
import static app.wellelio.dating.AppDriver.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import x.dating.api.XClient;
import x.dating.api.model.ProfileBean;
import x.dating.lib.app.XApp;
import x.dating.lib.model.CUserBean;

/** Jobs C4, E1, G1 and D0–D4 at their basic level: a signed-in user taps the Me, Messages, Moments and Contacts tabs. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /** The server's settings point the app's chat connection at this machine, as after a first start. */
    @Rule
    public final TestRule serverSettings = AppDriver.serverSettings();

    @Test
    public void signedInUserTapsEachTabAndSeesItsPage() throws Exception {
        ProfileBean me = AppDriver.register("tabsuser@example.com", "secret1");
        ProfileBean visitor = AppDriver.register("visitor@example.com", "secret2");
        // the other member opens my profile, as the profile page does
        signIn(visitor, "Old name");
        assertEquals(20000, XClient.getProfilesDetails(me.getId()).execute().body().getCode());
        signIn(me, "Old name");

        // Tab 2 (Me) opens first: its profile comes from the server, not the cache.
        Activity main = AppDriver.openMeTab();
        waitForText(main, "tabsuser");
        assertEquals("tabsuser", XApp.getInstance().getCachedUser().getName());

        // Tab 3: no conversations yet.
        tap(main.findViewById(R.id.vIMCon));
        waitForText(main, main.getString(R.string.tips_conversion_empty));

        tap(main.findViewById(R.id.vMomentsCon));
        waitForText(main, main.getString(R.string.tips_moments_list_empty));

        // Tab 8 opens on Matches; the Visitors page lists the member who viewed me.
        tap(main.findViewById(R.id.vConnectionCon));
        waitForText(main, main.getString(R.string.tips_matched_empty));
        tap(main.findViewById(R.id.mTabVisitors));
        waitForText(main, "Visited you 1 time");
        assertTrue(AppDriver.visibleTexts(main).stream().anyMatch(t -> t.startsWith("visitor, ")));
    }

    private static void signIn(ProfileBean profile, String name) {
        CUserBean user = new CUserBean();
        user.setId(profile.getId());
        user.setToken(profile.getToken());
        user.setRandomStr("c2VjcmV0MQ==");
        user.setName(name);
        user.setMainPhoto("https://wellelio-media.s3.amazonaws.com/a.jpg");
        XApp.getInstance().cacheUser(user);
    }
}
