/*
 * Wraps the Play Billing client for one activity. On construction it connects and looks up
 * existing in-app purchases, then tells the listener whether the unlock product is owned.
 * makePurchase reconnects if needed, looks up the product's details and launches the purchase
 * flow, and results come back through onPurchasesUpdated. handlePurchases acknowledges new
 * purchases and reports ownership through updatePurchase, which posts to the main looper whatever
 * thread the billing callback uses.
 */
package com.example.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

/*
* Help to get in app billing.
* */

public class InAppBillingClient implements PurchasesUpdatedListener {

    /**
     * The activity is the context for toasts and for building the client, and the host for the
     * billing flow.
     */
    private final Activity activity;
    private BillingClient billingClient;
    private final InAppBillingClientListener listener;

    public InAppBillingClient(Activity activity, InAppBillingClientListener listener) {
        this.activity = activity;
        this.listener = listener;

        // Pending purchases must be enabled for the PENDING state handled in handlePurchases to
        // reach this code.
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // If setup fails, the listener is not called at all, so the caller keeps whatever
                // state it had.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.INAPP).build(),
                            new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult3, @NonNull List<Purchase> purchaseList) {
                                    // An empty list reports "not owned"; a non-empty one is
                                    // checked purchase by purchase.
                                    if (purchaseList.size() > 0) {
                                        handlePurchases(purchaseList);
                                    } else {
                                        updatePurchase(false);
                                    }
                                }
                            }
                    );

                }
            }

            // There is no reconnect here; makePurchase builds a new client when the current one is
            // not ready.
            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    public void makePurchase(final String productSku) {
        // A ready client starts the purchase at once; otherwise a new client replaces the field,
        // and the purchase waits until its setup succeeds.
        if (billingClient.isReady()) {
            initiatePurchase(productSku);
        } else {
            billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        initiatePurchase(productSku);
                    } else {
                        Toast.makeText(activity, "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });
        }
    }

    private void initiatePurchase(String productId) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // Exactly one INAPP product is requested, by the id the caller passes.
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build());

        QueryProductDetailsParams.Builder queryProductDetailsParams = QueryProductDetailsParams.newBuilder();
        queryProductDetailsParams.setProductList(productList);
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams.build(),
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> prodDetailsList) {

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Only the first details entry is used; an empty list means the store
                            // has no such product for this app.
                            if (prodDetailsList.size() > 0) {
                                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                                productDetailsParamsList.add(
                                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(prodDetailsList.get(0)).build()
                                );
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
                                // The outcome of the flow comes back through onPurchasesUpdated,
                                // since this object is the client's purchases listener.
                                billingClient.launchBillingFlow(activity, billingFlowParams);
                            } else {
                                Toast.makeText(activity, "Purchase Item not Found", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, " Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> list) {
        // The purchase list can be null even when the code is OK, so both are checked before
        // handling.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            handlePurchases(list);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP).build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchaseList) {
                            handlePurchases(purchaseList);
                        }
                    }
            );
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(activity, "Purchase Canceled", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(activity, "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * For each purchase: purchased but not yet acknowledged is acknowledged and then reported;
     * purchased and acknowledged is reported at once; pending only shows a toast; unspecified
     * reports false. The listener is called once for each purchase that reaches a report.
     */
    private void handlePurchases(List<Purchase> purchaseList) {
        for (final Purchase purchase : purchaseList) {

            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged()) {

                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                            new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        // The report comes only after a successful
                                        // acknowledgement, and it is true only when the purchase
                                        // contains exactly this product id; a failed
                                        // acknowledgement reports nothing.
                                        updatePurchase(purchase.getProducts().contains("biblenamesandmeaningsbnamid"));
                                    }
                                }
                            });
                } else {
                    updatePurchase(purchase.getProducts().contains("biblenamesandmeaningsbnamid"));
                }
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                Toast.makeText(activity, "Purchase is Pending. Please complete Transaction", Toast.LENGTH_SHORT).show();
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                updatePurchase(false);
                Toast.makeText(activity, "Purchase Status Unknown", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void stopBillingClient() {
        // Ends whichever client the field holds now, including one that makePurchase built.
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    private Handler findUiHandler() {
        // A new handler is made on each call and bound to the main looper.
        return new Handler(Looper.getMainLooper());
    }

    /**
     * True means the unlock product is owned; the value reaches the listener on the main thread.
     */
    private void updatePurchase(final boolean isWord) {

        findUiHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseCompletedForWords(isWord);
            }
        });
    }
}
