/*
 * Tests the boost button against the test server and a scripted BillingClient. A gold member
 * boosts directly and is told of the time limit on a second try, while a member without gold gets
 * a dialog of boost packs. A bought pack is verified, counted and consumed, the same token used
 * again is refunded, and a pack the store already holds is verified as soon as the dialog opens.
 * Helpers reach the button from the discover tab's search list or the Me tab. Other helpers read
 * text from a dialog's view tree and from each toast's tvPrompt view.
 */
package app.wellelio.dating;

import static app.wellelio.dating.AppDriver.signIn;
import static app.wellelio.dating.AppDriver.tap;
import static app.wellelio.dating.AppDriver.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import stub.server.StubServer;
import x.dating.api.XClient;
import x.dating.api.model.ProfileBean;
import x.dating.billing.repository.PurchaseRepository;

/** Job B5 (boost my profile) and F3 (paid boosts), on the stand-in server and the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BoostTest {

    /**
     * Wrapped around every test method; what it sets up is defined in AppDriver.
     */
    @Rule
    public final TestRule serverSettings = AppDriver.serverSettings();

    /**
     * Clears the scripted and held purchases after every test, so a pack held or scripted here
     * cannot be seen by the next test.
     */
    @After
    public void resetBilling() {
        BillingClient.Testing.reset();
    }

    @Test
    public void aGoldMemberBoostsFromTheSearchListOnceWithinTheTimeLimit() throws Exception {
        ProfileBean me = AppDriver.register("boost1@example.com", "secret1");
        // Both the server record and the bean passed to signIn are marked gold, so the app and the
        // server agree from the first screen.
        StubServer.setGold(me.getId(), true);
        me.setGold(1);
        signIn(me);
        Activity main = openSearchList();
        tap(main.findViewById(R.id.btnBoost));
        AppDriver.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.tips_boost_successful), toastText());

        tap(main.findViewById(R.id.btnBoost));
        // Waiting for a second toast, not just any toast, is needed because the first boost's
        // toast already satisfies a not-null check.
        AppDriver.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(main.getString(R.string.tips_boost_time_limit), toastText());
    }

    @Test
    public void aMemberWhoIsNotGoldIsOfferedBoostPacksAndGetsNothingUnpaid() throws Exception {
        ProfileBean me = AppDriver.register("boost2@example.com", "secret1");
        signIn(me);
        Activity main = openSearchList();
        tap(main.findViewById(R.id.btnBoost));
        // The dialog is taken right after the tap; its pack texts fill in later, which the wait
        // below allows for.
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppDriver.waitFor(() -> texts(dialog).containsAll(Arrays.asList(
                "10 Boosts", "$1.00 each", "5 Boosts", "$2.00 each", "1 Boost", "$9.99 each")));
        // The first pack is selected before the member chooses anything.
        assertTrue(dialog.findViewById(R.id.btnBoostPurchase1).isSelected());

        // The store's flow ends cancelled: no boosts, no boost.
        tap(dialog.findViewById(R.id.btnBuy));
        AppDriver.settle();
        assertTrue(dialog.isShowing());
        assertEquals(0, XClient.getProfilesBasic("" + me.getId()).execute().body().getRes().getBoostCnt());
        assertEquals(0, ShadowToast.shownToastCount());

        // The dialog's other way out opens the billing page and closes the dialog.
        tap(dialog.findViewById(R.id.btnGo));
        assertEquals("app.wellelio.dating.billing.BillingActivityApp", AppDriver.nextStarted().getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aBoughtPackIsCountedOnceAndItsTokenUsedAgainIsRefunded() throws Exception {
        ProfileBean me = AppDriver.register("boost3@example.com", "secret1");
        signIn(me);
        Activity main = openMeTab();
        tap(main.findViewById(R.id.btnBoost));
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppDriver.waitFor(() -> texts(dialog).contains("$2.00 each"));
        tap(dialog.findViewById(R.id.btnBoostPurchase2));

        // Five boosts verified on the server, the purchase consumed, one boost used.
        Purchase pack = new Purchase("{\"orderId\":\"GPA.2001\",\"packageName\":\"app.wellelio.dating\","
                + "\"productId\":\"cmeet_boost_5\",\"purchaseState\":0,\"purchaseToken\":\"boost-token-2001\","
                + "\"autoRenewing\":false,\"acknowledged\":false}", "signature");
        BillingClient.Testing.setNextPurchase(pack);
        tap(dialog.findViewById(R.id.btnBuy));
        AppDriver.waitFor(() -> !dialog.isShowing());
        // toasts() reads every toast shown in this test, because more than one may appear and the
        // latest alone could be a different message.
        assertTrue(toasts().contains(main.getString(R.string.tips_boost_successful)));
        assertTrue(PurchaseRepository.getAll().isEmpty());
        // BoostPayEvent: the Me header shows the boosts left.
        AppDriver.waitFor(() -> AppDriver.visibleTexts(main).contains("4 left"));

        // The same purchase again: the server refuses its token (80003), the app consumes it and says it is refunded.
        tap(main.findViewById(R.id.btnBoost));
        Dialog again = ShadowDialog.getLatestDialog();
        AppDriver.waitFor(() -> texts(again).contains("$2.00 each"));
        // Scripting the same pack again makes the second flow return the token the server has
        // already counted.
        BillingClient.Testing.setNextPurchase(pack);
        tap(again.findViewById(R.id.btnBuy));
        AppDriver.waitFor(() -> toasts().contains(main.getString(R.string.tips_boost_order_refund)));
        AppDriver.waitFor(() -> !again.isShowing());
        // Still 4 on the server: the refused token added no boosts.
        assertEquals(4, XClient.getProfilesBasic("" + me.getId()).execute().body().getRes().getBoostCnt());
    }

    @Test
    public void aPackTheStoreHoldsUnconsumedIsVerifiedWhenTheDialogOpens() throws Exception {
        ProfileBean me = AppDriver.register("boost4@example.com", "secret1");
        signIn(me);
        // A minimal JSON with no packageName or purchaseTime, held as an in-app product rather
        // than a subscription.
        BillingClient.Testing.hold(BillingClient.ProductType.INAPP, new Purchase("{\"orderId\":\"GPA.2004\","
                + "\"productId\":\"cmeet_boost_5\",\"purchaseState\":0,\"purchaseToken\":\"boost-token-2004\"}", "signature"));
        Activity main = openMeTab();
        tap(main.findViewById(R.id.btnBoost));
        // The held list empties once the app has consumed the pack after verifying it on the
        // server.
        AppDriver.waitFor(() -> BillingClient.Testing.held(BillingClient.ProductType.INAPP).isEmpty());
        // Five boosts verified and one used by this tap gives the same "4 left" as the bought pack
        // above.
        AppDriver.waitFor(() -> AppDriver.visibleTexts(main).contains("4 left"));
        assertTrue(PurchaseRepository.getAll().isEmpty());
    }

    /** From the app's start: the launcher, the main screen's discover tab, then its search list. */
    private static Activity openSearchList() throws InterruptedException {
        Activity main = AppDriver.launch();
        // The discover tab opens on the page it showed last in this process: the cards or the list.
        AppDriver.waitFor(() -> isShown(main, R.id.btnSearch) || isShown(main, R.id.btnBoost));
        // The search button is tapped only when it is showing; if the list is already up, the
        // boost button is there and no tap is needed.
        if (isShown(main, R.id.btnSearch)) {
            tap(main.findViewById(R.id.btnSearch));
        }
        return main;
    }

    /**
     * Returns false for a view that is missing as well as one that is hidden, so it can be polled
     * before the tab is inflated.
     */
    private static boolean isShown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /**
     * Calls AppDriver.openMeTab by its class name, because this method has the same name and an
     * unqualified call would call itself.
     */
    private static Activity openMeTab() {
        Activity main = AppDriver.openMeTab();
        // Also waits until the boost button exists and is shown, which tests need before tapping
        // it.
        AppDriver.waitFor(() -> main.findViewById(R.id.btnBoost) != null && main.findViewById(R.id.btnBoost).isShown());
        return main;
    }

    private static List<String> texts(Dialog dialog) {
        List<String> texts = new java.util.ArrayList<>();
        // Starts from the window's decor view so every shown TextView in the dialog is collected,
        // in the order of the view tree.
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Depth-first, parent before children. Buttons and EditTexts are TextViews too, so their text
     * is collected when they are shown.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        // A hidden ViewGroup is still walked, but its children fail isShown, so nothing inside it
        // is collected.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Reads every toast the application has shown in this test's run, oldest first, through the
     * application's shadow.
     */
    private static List<String> toasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .map(BoostTest::text).collect(Collectors.toList());
    }

    /**
     * Works only for toasts that carry a custom view holding tvPrompt; a toast without one throws
     * a NullPointerException here.
     */
    private static String text(Toast toast) {
        return ((TextView) toast.getView().findViewById(R.id.tvPrompt)).getText().toString();
    }
}
