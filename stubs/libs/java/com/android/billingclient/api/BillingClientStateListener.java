// Stand-in for Google Play Billing (com.android.billingclient.api), a library no registry serves here.
// Written from this project's callers only; it is not the library's code.
package com.android.billingclient.api;

/**
 * Result of BillingClient.startConnection(), on the main thread.
 */
public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
