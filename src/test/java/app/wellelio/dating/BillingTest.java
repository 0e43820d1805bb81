/*
 * Drives the app's Gold subscription page under Robolectric against the local test server and a
 * BillingClient whose store results each test scripts in advance. Each test registers a fresh
 * member, signs in, then reaches the page either from the Me tab or by an explicit Intent naming
 * BILLING. Store behaviour is set before the tap: `setNextPurchase` decides what the next purchase
 * flow returns, and `hold` puts purchases the store already owns. The @After reset clears both
 * after every test. Results are checked on three sides: the server's gold flag read through
 * XClient, the rows left in PurchaseRepository, and the cached user or the visible views.
 */
package app.wellelio.dating;

import static app.wellelio.dating.AppDriver.openMeTab;
import static app.wellelio.dating.AppDriver.signIn;
import static app.wellelio.dating.AppDriver.tap;
import static app.wellelio.dating.AppDriver.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import stub.server.StubServer;
import x.dating.api.XClient;
import x.dating.api.model.ProfileBean;
import x.dating.billing.model.PurchaseDbBean;
import x.dating.billing.repository.PurchaseRepository;
import x.dating.lib.app.XApp;
import x.dating.lib.manager.IPaymentManager;
import x.dating.lib.route.RouteM;

/** Jobs F1 (the Gold subscription page) and F2 (pending purchases restored), on the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * The page's class name, compared with the component of each started Intent and used to start
     * the page directly without going through the Me tab.
     */
    private static final String BILLING = "app.wellelio.dating.billing.BillingActivityApp";

    /**
     * Wrapped around every test method; what it sets up is defined in AppDriver.
     */
    @Rule
    public final TestRule serverSettings = AppDriver.serverSettings();

    /**
     * Runs after every test, pass or fail, so a scripted next purchase or a held purchase from one
     * test is not seen by the next.
     */
    @After
    public void resetStore() {
        // BillingClient.Testing keeps static state, which outlives a single activity or test
        // instance.
        BillingClient.Testing.reset();
    }

    @Test
    public void subscribeFromTheMeTabListsThePlansAndEndsUnpaid() throws Exception {
        ProfileBean me = AppDriver.register("billing1@example.com", "secret1");
        signIn(me);
        Activity main = AppDriver.launch();
        tap(main.findViewById(R.id.vMeCon));
        // findViewById can return null until the Me tab's layout is inflated, so the check guards
        // against null before calling isShown.
        AppDriver.waitFor(() -> main.findViewById(R.id.btnSubscribe) != null
                && main.findViewById(R.id.btnSubscribe).isShown());
        tap(main.findViewById(R.id.btnSubscribe));
        // The app's startActivity is only recorded, not run, so the test takes the Intent and
        // starts the page itself below.
        Intent intent = AppDriver.nextStarted();
        assertEquals(BILLING, intent.getComponent().getClassName());

        // Without Google Play services the page asks to install them.
        Activity page = AppDriver.start(intent);
        assertEquals(page.getString(R.string.tips_google_api_not_support), text(page, R.id.tvTitle));
        assertEquals(page.getString(R.string.btn_install_google_api), text(page, R.id.btnInstall));

        // With them: the plans at the store's price and per month; the six months chosen first.
        installPlayServices();
        // The same Intent is started again as a new activity, now with both packages installed, so
        // the plan list loads instead of the prompt.
        Activity billing = AppDriver.start(intent);
        AppDriver.waitFor(() -> AppDriver.visibleTexts(billing).containsAll(Arrays.asList(
                "1 Month", "$9.99/mo", "3 Months", "$3.33/mo", "6 Months", "$1.66/mo")));
        // INVISIBLE rather than GONE: the twelve-month button keeps its place in the layout but is
        // not shown.
        assertEquals(View.INVISIBLE, billing.findViewById(R.id.btnPurchase12M).getVisibility());
        assertTrue(billing.findViewById(R.id.btnPurchase6M).isSelected());
        // Tapping another plan moves the selection; the two asserts after it show only one plan
        // button is selected at a time.
        tap(billing.findViewById(R.id.btnPurchase1M));
        assertTrue(billing.findViewById(R.id.btnPurchase1M).isSelected());
        assertFalse(billing.findViewById(R.id.btnPurchase6M).isSelected());

        // The Terms link opens the terms in the in-app browser.
        TextView agreement = billing.findViewById(R.id.tvAgreement);
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
        Intent terms = AppDriver.nextStarted();
        assertEquals("x.dating.basic.settings.BrowserActivity", terms.getComponent().getClassName());
        // The in-app browser receives the URL under the extra key "extra_target_url", and it must
        // equal the app's own resource string.
        assertEquals(billing.getString(R.string.app_service_agreement_url_path), terms.getStringExtra("extra_target_url"));

        // Continue: the server says not gold, the store's flow opens and ends cancelled.
        tap(billing.findViewById(R.id.btnContinue));
        // Waits for the latest dialog, shown while the server is asked about gold, to close before
        // checking the outcome.
        AppDriver.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        AppDriver.settle();
        assertFalse(billing.isFinishing());
        // The server still reports gold 0, and the lines below show no purchase row was kept and
        // the Me tab still offers Subscribe.
        assertEquals(0, XClient.getProfilesBasic("" + me.getId()).execute().body().getRes().getGold());
        assertTrue(PurchaseRepository.getAll().isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnSubscribe).getVisibility());
    }

    @Test
    public void aPurchaseVerifiedOnTheServerMakesTheMemberGold() throws Exception {
        ProfileBean me = AppDriver.register("billing2@example.com", "secret1");
        signIn(me);
        Activity main = openMeTab();
        AppDriver.waitFor(() -> main.findViewById(R.id.btnSubscribe) != null
                && main.findViewById(R.id.btnSubscribe).isShown());
        tap(main.findViewById(R.id.btnSubscribe));
        installPlayServices();
        Activity billing = AppDriver.start(AppDriver.nextStarted());
        AppDriver.waitFor(() -> AppDriver.visibleTexts(billing).contains("6 Months"));

        // Must be set before the tap, because the store's flow reads the scripted purchase when it
        // starts.
        BillingClient.Testing.setNextPurchase(subscription("GPA.1001", "token-1001"));
        tap(billing.findViewById(R.id.btnContinue));
        // On a verified purchase the page closes itself, so waiting for isFinishing is the signal
        // that verification ended.
        AppDriver.waitFor(billing::isFinishing);
        assertEquals(billing.getString(R.string.tips_subscribe_successful), toastText());
        assertEquals(1, XClient.getProfilesBasic("" + me.getId()).execute().body().getRes().getGold());
        // The row stored for the purchase is removed once the server has verified it, leaving the
        // repository empty.
        assertTrue(PurchaseRepository.getAll().isEmpty());
        // The cached user is updated as well as the server, which is what lets the Me tab react
        // without a reload.
        assertEquals(1, XApp.getInstance().getCachedUser().getGold());
        // UserUpgradeEvent(1): the Me tab hides its upgrade button.
        assertEquals(View.GONE, main.findViewById(R.id.btnSubscribe).getVisibility());
    }

    @Test
    public void aMemberWhoIsGoldOnTheServerIsNotSoldASecondSubscription() throws Exception {
        ProfileBean me = AppDriver.register("billing3@example.com", "secret1");
        signIn(me);
        // Gold is set on the server only, before the page opens, so the page's own check with the
        // server finds the member already gold.
        StubServer.setGold(me.getId(), true);
        installPlayServices();
        Activity billing = AppDriver.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), BILLING));
        AppDriver.waitFor(() -> AppDriver.visibleTexts(billing).contains("6 Months"));

        // A purchase is scripted anyway, so the test can show it is never recorded: no row is
        // stored and the page stays open.
        BillingClient.Testing.setNextPurchase(subscription("GPA.1003", "token-1003"));
        tap(billing.findViewById(R.id.btnContinue));
        AppDriver.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(billing.getString(R.string.tips_already_subscriptions), toastText());
        AppDriver.settle();
        assertTrue(PurchaseRepository.getAll().isEmpty());
        assertFalse(billing.isFinishing());
    }

    @Test
    public void aPurchaseLeftUnverifiedIsRestoredAsTheChatPageDoes() throws Exception {
        ProfileBean me = AppDriver.register("billing4@example.com", "secret1");
        ProfileBean other = AppDriver.register("billing5@example.com", "secret1");
        signIn(me);
        // A verify cut short (the app closed) leaves the purchase's row behind.
        PurchaseDbBean row = new PurchaseDbBean();
        row.setMOrderId("GPA.1004");
        row.setUserId(me.getId());
        row.setMOriginalJson(subscription("GPA.1004", "token-1004").getOriginalJson());
        row.setConfirmed(false);
        PurchaseRepository.insertOrUpdate(row);
        // And the store holds a subscription not yet acknowledged.
        BillingClient.Testing.hold(BillingClient.ProductType.SUBS, subscription("GPA.1005", "token-1005"));

        // Looked up by its route name and used through the IPaymentManager interface.
        IPaymentManager payments = RouteM.get("PaymentManagerImp");
        // Both restore paths are started: one for what the store holds unacknowledged, one for
        // unconfirmed rows in PurchaseRepository; the wait below passes only once the row is gone.
        payments.checkNotConsumePurchase(RuntimeEnvironment.getApplication());
        payments.checkLocalPurchase(RuntimeEnvironment.getApplication());
        AppDriver.waitFor(() -> PurchaseRepository.getAll().isEmpty());
        assertEquals(1, XApp.getInstance().getCachedUser().getGold());
        assertEquals(1, XClient.getProfilesBasic("" + me.getId()).execute().body().getRes().getGold());
        // The subscription is acknowledged, not consumed: the store still holds it.
        AppDriver.settle();
        List<Purchase> held = BillingClient.Testing.held(BillingClient.ProductType.SUBS);
        // Still one held purchase, now acknowledged: a subscription stays with the store instead
        // of being consumed.
        assertEquals(1, held.size());
        assertTrue(held.get(0).isAcknowledged());

        // The same purchase token sent for another member is refused.
        signIn(other);
        // The second member sends the first member's original JSON, with the same token; the
        // server answers with code 80001 and that member's gold stays 0.
        assertEquals(80001, XClient.verifySubscription(row.getMOriginalJson()).execute().body().getCode());
        assertEquals(0, XClient.getProfilesBasic("" + other.getId()).execute().body().getRes().getGold());
    }

    @Test
    public void aSubscriptionTheStoreHoldsUnacknowledgedIsRestoredOnOpeningThePage() throws Exception {
        ProfileBean me = AppDriver.register("billing6@example.com", "secret1");
        signIn(me);
        // Only the store's held subscription exists here, with no row in PurchaseRepository, so
        // opening the page alone has to find and verify it.
        BillingClient.Testing.hold(BillingClient.ProductType.SUBS, subscription("GPA.1006", "token-1006"));
        installPlayServices();
        Activity billing = AppDriver.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), BILLING));
        // get(0) relies on hold having put exactly this purchase in the SUBS list; the wait ends
        // when the page has acknowledged it.
        AppDriver.waitFor(() -> BillingClient.Testing.held(BillingClient.ProductType.SUBS).get(0).isAcknowledged());
        assertEquals(1, XClient.getProfilesBasic("" + me.getId()).execute().body().getRes().getGold());
        assertEquals(1, XApp.getInstance().getCachedUser().getGold());
        assertTrue(PurchaseRepository.getAll().isEmpty());
        assertFalse(billing.isFinishing());
    }

    /** A subscription to the six-month plan as the store signs it, purchased and not yet acknowledged. */
    static Purchase subscription(String orderId, String token) throws Exception {
        return new Purchase("{\"orderId\":\"" + orderId + "\",\"packageName\":\"app.wellelio.dating\","
                + "\"productId\":\"cmeet_6m\",\"purchaseTime\":" + System.currentTimeMillis()
                + ",\"purchaseState\":0,\"purchaseToken\":\"" + token + "\",\"autoRenewing\":true,"
                + "\"acknowledged\":false}", "signature");
    }

    /**
     * Google Play services and the Play Store as on a device that has them: installed through
     * Robolectric's package manager, enabled, new enough, and signed with the certificate that
     * play-services-basement itself accepts (its table of Google's certificates).
     */
    static void installPlayServices() throws Exception {
        // Reads, by reflection, the first entry of a static array in play-services-basement, then
        // calls that entry's zzc method to get its bytes as a certificate Signature.
        Field table = Class.forName("com.google.android.gms.common.zzl").getDeclaredField("zza");
        table.setAccessible(true);
        Object google = ((Object[]) table.get(null))[0];
        Method bytes = Class.forName("com.google.android.gms.common.zzi").getDeclaredMethod("zzc");
        bytes.setAccessible(true);
        Signature signature = new Signature((byte[]) bytes.invoke(google));
        // Both the services package and the Play Store package get the same Signature, and a
        // versionCode equal to the version the linked library requires.
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[] {signature};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            // An installed but disabled package would fail the library's availability check, so
            // the application is marked enabled.
            info.applicationInfo.enabled = true;
            // Installs into Robolectric's shadow package manager for this test's application only;
            // later checks in this process see the packages.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /**
     * Casts without checking: a missing view gives a NullPointerException, and a view that is not
     * a TextView gives a ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
