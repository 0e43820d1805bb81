// Stand-in for Google Play Billing (com.android.billingclient.api), a library no registry serves here.
// Written from this project's callers only; it is not the library's code.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * A product as the store describes it. A subscription (BillingClient.ProductType.SUBS) has one
 * offer with one pricing phase and no one-time offer; any other product has only a one-time offer.
 */
public final class ProductDetails {
    private final String mProductId;
    private final OneTimePurchaseOfferDetails mOneTimeOffer;
    private final List<SubscriptionOfferDetails> mSubscriptionOffers;

    ProductDetails(String productId, String productType, String formattedPrice) {
        mProductId = productId;
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            mOneTimeOffer = null;
            mSubscriptionOffers = Collections.singletonList(
                    new SubscriptionOfferDetails("offer-" + productId, formattedPrice));
        } else {
            mOneTimeOffer = new OneTimePurchaseOfferDetails(formattedPrice);
            mSubscriptionOffers = null;
        }
    }

    public String getProductId() {
        return mProductId;
    }

    /** null for a subscription. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return mOneTimeOffer;
    }

    /** null for a one-time product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return mSubscriptionOffers;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String mFormattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            mFormattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return mFormattedPrice;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String mOfferToken;
        private final PricingPhases mPricingPhases;

        SubscriptionOfferDetails(String offerToken, String formattedPrice) {
            mOfferToken = offerToken;
            mPricingPhases = new PricingPhases(Collections.singletonList(new PricingPhase(formattedPrice)));
        }

        public String getOfferToken() {
            return mOfferToken;
        }

        public PricingPhases getPricingPhases() {
            return mPricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> mPricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            mPricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return mPricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private final String mFormattedPrice;

        PricingPhase(String formattedPrice) {
            mFormattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return mFormattedPrice;
        }
    }
}
