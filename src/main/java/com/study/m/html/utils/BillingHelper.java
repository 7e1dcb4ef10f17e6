/*
 * Keeps a BillingClient and a single field, subscription, that every billing answer rewrites. The
 * constructor connects, and an OK setup starts the first purchases query; the purchases listener
 * queries again after a successful purchase. isUserSubscribed and showSubscriptionDetailsDialog
 * read the field. A purchase runs from showPurchaseDialog to launchPurchaseFlow, which fetches the
 * product details and then starts billing's flow on the UI thread; the outcome comes back through
 * the purchases listener.
 */
package com.study.m.html.utils;

import android.app.Activity;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Collections;
import java.util.List;

/**
 * The "Remove Ads" subscription, as Play Billing reports it; nothing of it is stored on the device.
 */
public class BillingHelper {

    /**
     * Used both to find the subscription among the returned purchases and to request its product
     * details.
     */
    public static String SUBSCRIPTION_ID = "remove_ads";

    Activity activity;
    BillingClient billingClient;
    /**
     * The active subscription from billing's last answer, or null.
     */
    Purchase subscription;

    public BillingHelper(Activity activity) {
        this.activity = activity;
        billingClient = BillingClient.newBuilder(activity)
                .setListener((billingResult, purchases) -> {
                    // Any other answer, including one the user cancelled or an OK one with null
                    // purchases, only shows the toast.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        queryPurchases();
                    } else {
                        Toast.makeText(activity, "Purchase not completed", Toast.LENGTH_SHORT).show();
                    }
                })
                .enablePendingPurchases()
                .build();
        // Only an OK setup result starts a query; the disconnect callback does nothing, so the
        // field keeps its last value.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void queryPurchases() {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (billingResult, purchases) -> {
                    // Starting from null on every answer means a subscription missing from the
                    // latest answer clears the field; when several purchases match, the last one
                    // is kept.
                    Purchase active = null;
                    for (Purchase purchase : purchases) {
                        if (purchase.getProducts().contains(SUBSCRIPTION_ID)) {
                            active = purchase;
                        }
                    }
                    subscription = active;
                });
    }

    public boolean isUserSubscribed() {
        // The query it starts is asynchronous, so the return value is the field as it stands at
        // this call; the new answer updates it only when its callback runs.
        queryPurchases();
        return subscription != null;
    }

    /**
     * Offers the subscription, then starts billing's purchase flow for it.
     */
    public void showPurchaseDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("Remove Ads")
                .setMessage("Subscribe to use every editor without ads.")
                .setPositiveButton("SUBSCRIBE", (dialog, which) -> launchPurchaseFlow())
                .setNegativeButton("CANCEL", null)
                .show();
    }

    private void launchPurchaseFlow() {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(SUBSCRIPTION_ID)
                .setProductType(BillingClient.ProductType.SUBS)
                .build();
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(product)).build(),
                (billingResult, productDetailsList) -> activity.runOnUiThread(() -> {
                    // Starts as the query's result, so a failed query shows that query's debug
                    // message. An OK answer with an empty list stays OK, so it starts no flow and
                    // shows no toast.
                    BillingResult launchResult = billingResult;
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
                        List<BillingFlowParams.ProductDetailsParams> params = Collections.singletonList(
                                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetailsList.get(0)).build());
                        launchResult = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(params).build());
                    }
                    // Only a failure to start is reported here; a started flow reports its outcome
                    // later through the purchases listener.
                    if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Toast.makeText(activity, "Purchase not completed: " + launchResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    /**
     * Shows the active subscription.
     */
    public void showSubscriptionDetailsDialog() {
        // Shows nothing when the field is null at this call.
        if (!isUserSubscribed()) {
            return;
        }
        // The purchase time, in milliseconds, is turned into text by ReqUtils.getReadableTime.
        new AlertDialog.Builder(activity)
                .setTitle("Subscription")
                .setMessage("Remove Ads is active.\n\nSince : " + ReqUtils.getReadableTime(subscription.getPurchaseTime())
                        + "\nRenews : " + (subscription.isAutoRenewing() ? "Yes" : "No"))
                .setPositiveButton("OK", null)
                .show();
    }
}
