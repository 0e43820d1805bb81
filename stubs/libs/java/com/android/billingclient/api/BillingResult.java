// Stand-in for Google Play Billing (com.android.billingclient.api), a library no registry serves here.
// Written from this project's callers only; it is not the library's code.
package com.android.billingclient.api;

/**
 * Response code (BillingClient.BillingResponseCode) and a message for logs.
 */
public final class BillingResult {
    private final int mResponseCode;
    private final String mDebugMessage;

    BillingResult(int responseCode, String debugMessage) {
        mResponseCode = responseCode;
        mDebugMessage = debugMessage;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getDebugMessage() {
        return mDebugMessage;
    }
}
