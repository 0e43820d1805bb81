// Stand-in for Google Play Billing (com.android.billingclient.api), a library no registry serves here.
// Written from this project's callers only; it is not the library's code.
package com.android.billingclient.api;

/**
 * Which purchase BillingClient.consumeAsync() consumes.
 */
public final class ConsumeParams {
    private final String mPurchaseToken;

    private ConsumeParams(String purchaseToken) {
        mPurchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String getPurchaseToken() {
        return mPurchaseToken;
    }

    public static final class Builder {
        private String purchaseToken;

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            return new ConsumeParams(purchaseToken);
        }
    }
}
