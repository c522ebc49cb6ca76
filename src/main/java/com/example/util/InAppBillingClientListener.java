package com.example.util;

/**
 * Told by InAppBillingClient whether the full version is owned.
 */
public interface InAppBillingClientListener {
    void onPurchaseCompletedForWords(boolean purchase);
}
