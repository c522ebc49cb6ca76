// Stand-in for Google Play Billing, which is not rebuilt here: only what InAppBillingClient calls.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
