// Stand-in for Google Play Billing (com.android.billingclient.api), a library no registry serves here.
// Written from this project's callers only; it is not the library's code.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A billing service that answers as the store does for a user who has paid nothing: the
 * connection succeeds, every asked product exists at PRICE, nothing is owned, and a purchase
 * flow ends with USER_CANCELED. Acknowledge and consume answer OK. Only a test can make a flow
 * succeed, through Testing.setNextPurchase(), or make the store hold a purchase, through
 * Testing.hold(). All answers arrive on the main thread, later, as the store's do.
 */
public class BillingClient {
    /** The price every product is offered at. */
    static final String PRICE = "$9.99";

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String SUBS = "subs";
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";

        private FeatureType() {
        }
    }

    /**
     * TEST HOOK, for tests only: the app never calls it. setNextPurchase(p) makes the next
     * launchBillingFlow() of any client succeed and hand p to that client's
     * PurchasesUpdatedListener, once. hold(type, p) makes the store hold p as bought earlier (of
     * that ProductType): queryPurchasesAsync() lists it, acknowledgePurchase() marks it
     * acknowledged, consumeAsync() takes it away; held(type) is what the store holds now.
     * reset() drops a purchase that was not used and every held one.
     */
    public static final class Testing {
        private static Purchase sNextPurchase;
        /** The held purchases by token, and the product type of each. */
        private static final Map<String, Purchase> sHeld = new LinkedHashMap<>();
        private static final Map<String, String> sHeldTypes = new HashMap<>();

        private Testing() {
        }

        public static synchronized void setNextPurchase(Purchase purchase) {
            sNextPurchase = purchase;
        }

        public static synchronized void reset() {
            sNextPurchase = null;
            sHeld.clear();
            sHeldTypes.clear();
        }

        public static synchronized void hold(String productType, Purchase purchase) {
            sHeld.put(purchase.getPurchaseToken(), purchase);
            sHeldTypes.put(purchase.getPurchaseToken(), productType);
        }

        public static synchronized List<Purchase> held(String productType) {
            List<Purchase> held = new ArrayList<>();
            for (Map.Entry<String, Purchase> e : sHeld.entrySet()) {
                if (sHeldTypes.get(e.getKey()).equals(productType)) {
                    held.add(e.getValue());
                }
            }
            return held;
        }

        static synchronized void acknowledge(String token) {
            Purchase purchase = sHeld.get(token);
            if (purchase != null) {
                sHeld.put(token, purchase.acknowledged());
            }
        }

        static synchronized void consume(String token) {
            sHeld.remove(token);
            sHeldTypes.remove(token);
        }

        static synchronized Purchase takeNextPurchase() {
            Purchase purchase = sNextPurchase;
            sNextPurchase = null;
            return purchase;
        }
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mPurchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        mPurchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(ok());
            }
        });
    }

    /** Answered at once: every feature asked about is supported. */
    public BillingResult isFeatureSupported(String feature) {
        return ok();
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         final ProductDetailsResponseListener listener) {
        final List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            details.add(new ProductDetails(product.getProductId(), product.getProductType(), PRICE));
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(ok(), details);
            }
        });
    }

    /** The purchases of the asked type that the store holds (none unless a test made it hold one). */
    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> held = Testing.held(params.getProductType());
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(ok(), held);
            }
        });
    }

    /**
     * The flow starts (OK is returned); its outcome goes to the PurchasesUpdatedListener:
     * USER_CANCELED with no purchases, or OK with the purchase a test has set.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase purchase = Testing.takeNextPurchase();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchase != null) {
                    mPurchasesUpdatedListener.onPurchasesUpdated(ok(), Collections.singletonList(purchase));
                } else {
                    mPurchasesUpdatedListener.onPurchasesUpdated(
                            new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
                }
            }
        });
        return ok();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        Testing.acknowledge(params.getPurchaseToken());
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(ok());
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        Testing.consume(params.getPurchaseToken());
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(ok(), params.getPurchaseToken());
            }
        });
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            this.pendingPurchasesEnabled = true;
            return this;
        }

        /** As the store's: fails without a listener or without enablePendingPurchases(). */
        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(listener);
        }
    }
}
