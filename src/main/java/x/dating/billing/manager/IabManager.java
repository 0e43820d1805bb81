/*
 * Drives subscription purchases on Play Billing as a process-wide singleton. Construction gathers
 * the configured product ids, builds a client with this object as its update listener, and
 * connects. Once connected, it queries owned subscriptions and confirms each one. Confirming
 * stores the purchase locally by order id and asks the server to verify its original JSON. On
 * success it deletes the local row, acknowledges or consumes the purchase, caches a user flag and
 * posts an upgrade event. checkLocalPurchase replays rows whose server check never succeeded.
 */
package x.dating.billing.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.response.XResp;
import x.dating.billing.model.PurchaseDbBean;
import x.dating.billing.repository.PurchaseRepository;
import x.dating.lib.app.XApp;
import x.dating.lib.http.XCallBack;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.UserUpgradeEvent;

public class IabManager implements BillingManager.OnBillingUpdatedListener {
    private static final String TAG = "IabManager";
    /**
     * retryCnt is only ever incremented, so over the singleton's life at most three reconnects
     * follow disconnections.
     */
    private static final int RETRY_MAX_CNT = 3;

    private boolean isServiceConnected = false;
    private int retryCnt = 0;
    private BillingClient billingClient;
    private List<String> skuList = new ArrayList<>();
    /**
     * Reused across checks and cleared at the start of each one.
     */
    private ArrayList<Purchase> mNotConsumePurchases = new ArrayList<>();

    private static volatile IabManager mInstance = null;

    private IabManager(Context context) {
        initSkuList();
        // The client must exist before connectionService, which starts the connection on it.
        billingClient = BillingManager.makeBillingClient(this);
        connectionService();
    }

    /**
     * The context is only passed on the first call; once the instance exists, later contexts have
     * no effect.
     */
    public static IabManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (IabManager.class) {
                if (mInstance == null) {
                    mInstance = new IabManager(context);
                }
            }
        }
        return mInstance;
    }

    private void initSkuList() {

        // The map already omits empty ids, and get returns null for a missing key, which
        // TextUtils.isEmpty also skips.
        final Map<String,String> cntSkuList = BillingManager.initSkuList();

        final String payMonth = cntSkuList.get(PaymentConfig.SKU_1M);
        final String payQuarter = cntSkuList.get(PaymentConfig.SKU_3M);
        final String payHalfYear = cntSkuList.get(PaymentConfig.SKU_6M);
        final String payYear = cntSkuList.get(PaymentConfig.SKU_12M);

        // Ids are added in month, quarter, half-year, year order.
        if (!TextUtils.isEmpty(payMonth)) {
            skuList.add(payMonth);
        }
        if (!TextUtils.isEmpty(payQuarter)) {
            skuList.add(payQuarter);
        }
        if (!TextUtils.isEmpty(payHalfYear)) {
            skuList.add(payHalfYear);
        }
        if (!TextUtils.isEmpty(payYear)) {
            skuList.add(payYear);
        }
    }

    @Override
    public void onPaySuccess(List<Purchase>purchases) {

        // Only the first purchase of a non-empty list is confirmed.
        if(purchases!=null&&!purchases.isEmpty())
            confirmPurchasesFromServer(purchases.get(0));
    }

    @Override
    public void onUserCancel() {

    }

    @Override
    public void responseCode(int code) {

    }

    public void connectionService() {
        if (billingClient == null) {
            Log.i(TAG, "Please call init(); first!");
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A non-OK setup result leaves the flag false and triggers no retry from here.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true;
                    onConnectionService();

                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnect right away, at most RETRY_MAX_CNT times.
                isServiceConnected = false;
                if (retryCnt < RETRY_MAX_CNT) {
                    retryCnt++;
                    connectionService();
                }
            }
        });
    }

    private void onConnectionService() {

        // Each successful connection re-runs the check for purchases that were not yet processed.
        checkNotConsumePurchase();
    }

    public void checkNotConsumePurchase() {

        // Clearing before the query keeps purchases from an earlier check from being confirmed a
        // second time.
        mNotConsumePurchases.clear();
        queryPurchases(BillingClient.ProductType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                // A null or empty result confirms nothing.
                if (purchases != null && !purchases.isEmpty()) {
                    for (Purchase purchase : purchases) {

                        if (purchase != null) {
                            mNotConsumePurchases.add(purchase);
                        }
                    }

                    if (!mNotConsumePurchases.isEmpty()) {
                        // Each purchase goes through confirmation separately, each starting its
                        // own server request.
                        for (Purchase confirm : mNotConsumePurchases) {

                            confirmPurchasesFromServer(confirm);
                        }
                    }
                }
            }
        });
    }

    private void queryPurchases(String skuType, PurchasesResponseListener responseListener) {
        if (billingClient == null) {
            Log.i(TAG, "acknowledgePurchase(); error . Please call init(); first!");
        }
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
            .setProductType(skuType)
            .build();
        // The result arrives later on the given listener, not before this method returns.
        billingClient.queryPurchasesAsync(queryPurchasesParams, responseListener);
    }

    private void confirmPurchasesFromServer(Purchase purchase) {

        if (purchase == null) {
            return;
        }

        long purchaseId = 0;
        // Looking up by order id keeps one local row per order. Confirming the same purchase again
        // reuses the stored id rather than inserting a duplicate row.
        PurchaseDbBean purchaseInfo = PurchaseRepository.getByOrderId(purchase.getOrderId());

        if (purchaseInfo == null) {

            purchaseInfo = new PurchaseDbBean();
            purchaseInfo.setMOrderId(purchase.getOrderId());
            purchaseInfo.setMOriginalJson(purchase.getOriginalJson());
            // The row is stored as unconfirmed and stays until the server accepts the purchase, so
            // an interrupted check can be replayed.
            purchaseInfo.setConfirmed(false);

            // The id returned here is the one deleted after the server verifies the purchase.
            purchaseId = PurchaseRepository.insertOrUpdate(purchaseInfo);

        } else {
            purchaseId = purchaseInfo.getId();
        }

        doSeverConfirm(purchaseId, purchase);
    }

    private void doSeverConfirm(long purchaseId, final Purchase purchase) {

        // On error nothing happens, so the local row survives for checkLocalPurchase to retry.
        XClient.verifySubscription(purchase.getOriginalJson()).enqueue(new XCallBack<XResp>() {
            @Override
            public void onSuccess(Call<XResp> call, XResp response) {
                // The local row is removed first; then the purchase is finished with Play, the
                // user value is cached under that key, and UserUpgradeEvent is posted.
                PurchaseRepository.deleteById(purchaseId);

                consumeOrder(purchase);

                XApp.getInstance().cacheUser("_cm_gold", "1");


                XEventBus.getInstance().post(new UserUpgradeEvent(1));


            }

            @Override
            public void onError(XResp errResp) {
            }
        });
    }

    private void consumeOrder(Purchase purchase) {
        // Auto-renewing purchases are acknowledged and all others are consumed; both callbacks
        // ignore the result.
        if (purchase.isAutoRenewing()) {
            acknowledgePurchase(purchase, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(final @androidx.annotation.NonNull BillingResult billingResult) {


                }
            });
        } else {
            consumeAsync(purchase, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(@androidx.annotation.NonNull BillingResult billingResult, @androidx.annotation.NonNull String s) {

                }
            });
        }
    }

    private void consumeAsync(Purchase purchase, ConsumeResponseListener listener) {
        if (billingClient == null) {
            Log.i(TAG, "consumeAsync(); error . Please call init(); first!");
        }
        if (!isServiceConnected) {
            // A reconnect is started, but the code below does not wait for it to finish.
            connectionService();
        }
        // Only purchases in the PURCHASED state are consumed; pending ones are left alone.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Consume the purchase if it hasn't been acknowledged yet.
            if (!purchase.isAcknowledged()) {
                ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.consumeAsync(consumeParams, listener);
            }
        }
    }

    private void acknowledgePurchase(Purchase purchase, AcknowledgePurchaseResponseListener listener) {
        if (billingClient == null) {
            Log.i(TAG, "acknowledgePurchase(); error . Please call init(); first!");
        }
        if (!isServiceConnected) {
            // As in consumeAsync, this only starts a reconnect and continues without waiting.
            connectionService();
        }
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Acknowledge the purchase if it hasn't already been acknowledged.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
            }
        }
    }

    public void checkLocalPurchase() {
        // Rows remain in the table only while server verification has not yet succeeded.
        List<PurchaseDbBean> purchaseList = PurchaseRepository.getAll();
        if (purchaseList != null && !purchaseList.isEmpty()) {

            for (PurchaseDbBean purchaseInfo : purchaseList) {

                Purchase purchase;
                try {
                    // The purchase is rebuilt from the stored JSON with an empty signature. Rows
                    // whose JSON fails to parse are skipped and stay in the table.
                    purchase = new Purchase(purchaseInfo.getmOriginalJson(), "");
                } catch (JSONException e) {
                    continue;
                }

                // The stored row id is passed along so that a successful verification deletes
                // exactly this row.
                doSeverConfirm(purchaseInfo.getId(), purchase);
            }
        }
    }
}
