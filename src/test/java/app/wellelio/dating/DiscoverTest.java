package app.wellelio.dating;

import static app.wellelio.dating.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import x.dating.api.XClient;
import x.dating.api.model.ProfileBean;
import x.dating.lib.afinal.ACache;
import x.dating.lib.app.XApp;
import x.dating.lib.model.CUserBean;

/** Jobs B1 and B3: the swipe cards (pass, like, match) and the search list of the discover tab. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    /** The server's settings point the app's chat connection at this machine, as after a first start. */
    @Rule
    public final TestRule serverSettings = AppDriver.serverSettings();

    private static final String PHOTO = "https://wellelio-media.s3.amazonaws.com/me.jpg";

    /** Caches the registered user as the signed-in one, as sign-in does. */
    private static void signIn(ProfileBean profile, String mainPhoto) {
        CUserBean user = new CUserBean();
        user.setId(profile.getId());
        user.setToken(profile.getToken());
        user.setRandomStr("c2VjcmV0MQ==");
        user.setGender(profile.getGender());
        user.setMainPhoto(mainPhoto);
        XApp.getInstance().cacheUser(user);
    }

    private static ProfileBean registerWoman(String email) throws Exception {
        ProfileBean woman = AppDriver.register(email, "secret1");
        signIn(woman, "");
        XClient.updateProfiles("_cm_gender", "2").execute();
        return woman;
    }

    @Test
    public void passAndLikeCardsThenFindTheMatchInTheSearchList() throws Exception {
        ProfileBean dana = registerWoman("dana@example.com");
        registerWoman("erin@example.com");
        ProfileBean alex = AppDriver.register("alex@example.com", "secret1");
        AppDriver.register("carl@example.com", "secret1");
        signIn(dana, "");
        XClient.likeProfile(alex.getId()).execute();

        // Alex (a man looking for women) lands on the cards of the women only, newest first.
        signIn(alex, PHOTO);
        Activity main = AppDriver.launch();
        AppDriver.waitFor(() -> AppDriver.visibleTexts(main).containsAll(Arrays.asList("erin", "dana")));
        assertFalse(AppDriver.visibleTexts(main).contains("carl"));

        tap(main.findViewById(R.id.mBottomLayout).findViewById(R.id.btnDislike));
        tap(main.findViewById(R.id.mBottomLayout).findViewById(R.id.btnLike));
        // Dana liked Alex before: a match, on the dialog and on Dana's side of the server.
        FragmentManager fm = ((FragmentActivity) main).getSupportFragmentManager();
        AppDriver.waitFor(() -> fm.findFragmentByTag("MatchDialog") != null);
        DialogFragment match = (DialogFragment) fm.findFragmentByTag("MatchDialog");
        AppDriver.idle();
        assertEquals("Chat with dana", ((TextView) match.getView().findViewById(R.id.tvSubtitle)).getText().toString());
        signIn(dana, "");
        assertEquals(1, XClient.getNotice().execute().body().getRes().getNewMatches());
        signIn(alex, PHOTO);
        tap(match.getView().findViewById(R.id.btnCancel));

        // The search list has both, the passed one too.
        tap(main.findViewById(R.id.btnSearch));
        AppDriver.waitFor(() -> AppDriver.visibleTexts(main).containsAll(Arrays.asList("erin", "dana")));

        // Back on the cards, a new round deals neither the passed nor the liked one again.
        tap(main.findViewById(R.id.btnSwipe));
        tap(main.findViewById(R.id.btnStart));
        AppDriver.waitFor(() -> AppDriver.visibleTexts(main).contains(main.getString(R.string.tips_swipe_list_empty)));
        // With no cards left, the like and pass buttons are gone too.
        assertEquals(View.GONE, main.findViewById(R.id.mBottomLayout).getVisibility());
    }

    @Test
    public void withoutAMainPhotoTheFirstCardAsksForOneAndTheButtonsStayHidden() throws Exception {
        registerWoman("fay@example.com");
        ProfileBean gus = AppDriver.register("gus@example.com", "secret1");
        signIn(gus, "");
        // Gus skipped the photo step after sign-up.
        ACache.get(XApp.getInstance(), gus.getId() + "_skip_cache").put("cache_key_skip_photo", "1");

        Activity main = AppDriver.launch();
        AppDriver.waitFor(() -> AppDriver.visibleTexts(main).contains("fay"));
        assertTrue(AppDriver.visibleTexts(main).contains(main.getString(R.string.tips_no_avatar)));
        assertEquals(View.GONE, main.findViewById(R.id.mBottomLayout).getVisibility());
    }
}
