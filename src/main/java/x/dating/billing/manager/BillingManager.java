/*
 * Static helpers shared by the billing code. initSkuList reads the four subscription product ids
 * from PaymentConfig into a map keyed by the SKU_* constants, leaving out any that are empty.
 * makeBillingClient builds a Play Billing client whose purchase-update callback sorts each result
 * into one of the three OnBillingUpdatedListener callbacks: success, user cancel, or any other
 * response code.
 */
package x.dating.billing.manager;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import x.dating.lib.app.XApp;

public class BillingManager {


    public interface OnBillingUpdatedListener {
        public void onPaySuccess(List<Purchase> purchases);

        public void onUserCancel();

        public void responseCode(int code);
    }

    private boolean isServiceConnected = false;
    private int retryCnt = 0;

    private BillingClient billingClient;

    private static volatile BillingManager mInstance = null;

    public static BillingManager getInstance() {
        // Double-checked locking: the volatile field plus the second null check under the lock
        // make sure only one instance is created.
        if (mInstance == null) {
            synchronized (IabManager.class) {
                if (mInstance == null) {
                    mInstance = new BillingManager();
                }
            }
        }
        return mInstance;
    }

    public static Map<String, String> initSkuList() {
        final PaymentConfig paymentConfig = PaymentConfig.getInstance();
        final String payMonth = paymentConfig.getSku(PaymentConfig.SKU_1M);
        final String payQuarter = paymentConfig.getSku(PaymentConfig.SKU_3M);
        final String payHalfYear = paymentConfig.getSku(PaymentConfig.SKU_6M);
        final String payYear = paymentConfig.getSku(PaymentConfig.SKU_12M);

        // Only configured ids get an entry. If just SKU_1M and SKU_12M were put into
        // PaymentConfig, getSku returns "" for the other two and the map holds two entries.
        final Map<String, String> cntSkuList = new HashMap<>();

        if (!TextUtils.isEmpty(payMonth)) {
            cntSkuList.put(PaymentConfig.SKU_1M, payMonth);
        }
        if (!TextUtils.isEmpty(payQuarter)) {
            cntSkuList.put(PaymentConfig.SKU_3M, payQuarter);
        }
        if (!TextUtils.isEmpty(payHalfYear)) {
            cntSkuList.put(PaymentConfig.SKU_6M, payHalfYear);
        }
        if (!TextUtils.isEmpty(payYear)) {
            cntSkuList.put(PaymentConfig.SKU_12M, payYear);
        }
        return cntSkuList;
    }


    public static BillingClient makeBillingClient(OnBillingUpdatedListener listener) {


        // The application instance from XApp is the client's context, so the client does not hold
        // on to an activity.
        return BillingClient.newBuilder(XApp.getInstance())
            .setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(@androidx.annotation.NonNull final BillingResult result, final @androidx.annotation.Nullable List<Purchase> purchases) {
                    // A result of OK with a null purchase list does not count as success; it falls
                    // through to responseCode with the OK code.
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        listener.onPaySuccess(purchases);
                    } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                        listener.onUserCancel();
                    } else {
                        listener.responseCode(result.getResponseCode());
                    }
                }
            })
            .enablePendingPurchases()
            .build();
    }

}
