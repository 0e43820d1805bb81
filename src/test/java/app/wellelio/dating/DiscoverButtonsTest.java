package app.wellelio.dating;

import static app.wellelio.dating.AppDriver.tap;
import static app.wellelio.dating.AppDriver.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import x.dating.api.XClient;
import x.dating.api.model.ProfileBean;
import x.dating.lib.app.XApp;
import x.dating.lib.model.CUserBean;

/** Jobs B1 and B3, the rest: what the card and row buttons open, the like badge, paging the list. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverButtonsTest {

    private static final String PROFILE = "app.wellelio.dating.basic.profile.ProfileActivityApp";
    private static final String CHAT = "app.wellelio.dating.im.ChatActivityApp";

    @Rule
    public final TestRule freshInstall = AppDriver.freshInstall();

    @Test
    public void fromSignInTheCardOpensProfileAndChatAndTheLikeBadgeContacts() throws Exception {
        ProfileBean hana = member("hana@example.com", 2, "1990-05-01");
        ProfileBean ivan = AppDriver.register("ivan@example.com", "secret1");
        signIn(ivan);
        AppDriver.uploadPhoto("https://wellelio-media.s3.amazonaws.com/ivan.jpg", "1", 1);
        XApp.getInstance().clearCachedUser();

        // Launcher → splash → sign in → the main screen on the discover tab's cards.
        Activity main = AppDriver.signInFromStart("ivan@example.com", "secret1");
        AppDriver.waitFor(() -> AppDriver.visibleTexts(main).contains("hana"));

        // The card opens Hana's profile; the message button a chat with her.
        tapText(main.getWindow().getDecorView(), "hana");
        Intent profile = AppDriver.nextStarted();
        assertEquals(PROFILE, profile.getComponent().getClassName());
        assertEquals(hana.getId(), profile.getLongExtra("extra_user_id", 0));
        tap(main.findViewById(R.id.mBottomLayout).findViewById(R.id.btnMessage));
        Intent chat = AppDriver.nextStarted();
        assertEquals(CHAT, chat.getComponent().getClassName());
        assertEquals(hana.getId(), ((ProfileBean) chat.getSerializableExtra("extra_profile_bean")).getId());

        // The like badge opens the Contacts tab.
        tap(main.findViewById(R.id.ivLike));
        assertTrue(main.findViewById(R.id.vConnectionCon).isSelected());
        assertTrue(shown(main, "ContactsFragment"));
    }

    @Test
    public void listRowsOpenProfileAndChatLikeAndThePagesOfSevenLoadAndRefresh() throws Exception {
        ProfileBean kurt = AppDriver.register("kurt@example.com", "secret1");
        signIn(kurt);
        Map<String, Object> filter = new HashMap<>();
        filter.put("_cm_filter_min_age", 20);
        filter.put("_cm_filter_max_age", 30);
        XClient.updateProfiles(filter).execute();
        for (int i = 1; i <= 9; i++) {
            member("woman" + i + "@example.com", 2, "2000-01-01");
        }
        signIn(kurt);
        Activity main = AppDriver.launch();
        tap(main.findViewById(R.id.btnSearch));
        RecyclerView list = main.findViewById(R.id.mRecyclerView);
        AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 7);
        assertEquals("woman9", name(list, 0));

        // At the end of page 1, pulling up loads page 2 with the other two.
        list.scrollToPosition(6);
        AppDriver.idle();
        View refresh = main.findViewById(R.id.mRefreshLayout);
        drag(refresh, -1);
        AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 9);

        // A new member; pulling down at the top loads page 1 again, her first.
        ProfileBean zoe = member("zoe@example.com", 2, "2000-01-01");
        XClient.likeProfile(kurt.getId()).execute();
        signIn(kurt);
        list.scrollToPosition(0);
        AppDriver.idle();
        drag(refresh, 1);
        AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 7 && "zoe".equals(name(list, 0)));

        View row = list.getLayoutManager().findViewByPosition(0);
        tap(row);
        assertEquals(zoe.getId(), AppDriver.nextStarted().getLongExtra("extra_user_id", 0));
        tap(row.findViewById(R.id.btnMessage));
        Intent chat = AppDriver.nextStarted();
        assertEquals(CHAT, chat.getComponent().getClassName());
        assertEquals(zoe.getId(), ((ProfileBean) chat.getSerializableExtra("extra_profile_bean")).getId());

        // The row's like reaches Zoe, who liked Kurt: a match, and the match dialog.
        tap(row.findViewById(R.id.btnLike));
        AppDriver.waitFor(() -> AppDriver.dialog(main, "MatchDialog") != null);
        signIn(zoe);
        assertEquals(1, XClient.getNotice().execute().body().getRes().getNewMatches());
    }

    /** Registers a member of the gender and birthday given, through the app's client. */
    private static ProfileBean member(String email, int gender, String birthday) throws Exception {
        ProfileBean member = AppDriver.register(email, "secret1");
        signIn(member);
        Map<String, Object> fields = new HashMap<>();
        fields.put("_cm_gender", gender);
        fields.put("_cm_birthday", birthday);
        XClient.updateProfiles(fields).execute();
        return member;
    }

    /** Caches the member as the signed-in one, as sign-in does. */
    private static void signIn(ProfileBean profile) {
        CUserBean user = new CUserBean();
        user.setId(profile.getId());
        user.setToken(profile.getToken());
        user.setRandomStr("c2VjcmV0MQ==");
        user.setGender(profile.getGender());
        user.setMainPhoto("https://wellelio-media.s3.amazonaws.com/" + profile.getId() + ".jpg");
        XApp.getInstance().cacheUser(user);
    }

    private static boolean shown(Activity main, String tag) {
        androidx.fragment.app.Fragment page = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(tag);
        return page != null && page.isVisible();
    }

    private static String name(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        return row == null ? null : ((TextView) row.findViewById(R.id.tvUsername)).getText().toString();
    }

    /** A finger drawn down (1) or up (-1) over the middle of the view, then a second of the main thread. */
    private static void drag(View view, int direction) {
        AppDriver.pull(view, direction);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
