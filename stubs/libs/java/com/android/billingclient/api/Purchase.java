// Stand-in for Google Play Billing (com.android.billingclient.api), a library no registry serves here.
// Written from this project's callers only; it is not the library's code.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase: its original JSON as the store signed it, the signature, and the values read from
 * the JSON. Keys read: "orderId", "purchaseToken", "purchaseState" (0 = purchased, anything else
 * = pending), "acknowledged", "autoRenewing". The fields carry the same names as the keys.
 */
public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    private String originalJson;
    private String signature;
    private String orderId;
    private String purchaseToken;
    private int purchaseState;
    private boolean acknowledged;
    private boolean autoRenewing;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.orderId = json.optString("orderId");
        this.purchaseToken = json.optString("purchaseToken");
        this.purchaseState = json.optInt("purchaseState", 0);
        this.acknowledged = json.optBoolean("acknowledged", false);
        this.autoRenewing = json.optBoolean("autoRenewing", false);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState == 0 ? PurchaseState.PURCHASED : PurchaseState.PENDING;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    /** The same purchase as the store lists it once acknowledged. */
    Purchase acknowledged() {
        try {
            return new Purchase(new JSONObject(originalJson).put("acknowledged", true).toString(), signature);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
