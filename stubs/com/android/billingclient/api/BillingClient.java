/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api), which is not
 * served; the store is not rebuilt. It answers as a store where nothing gets paid: the connection
 * sets up, the ids asked get product details at PRICE_MICROS / FORMATTED_PRICE, a purchase flow
 * ends as cancelled by the user, nothing is owned, and consume or acknowledge finds no item. Only a
 * test may hand in a Responder that answers otherwise: purchase gives the purchases a flow ends with
 * (null: cancelled), owned the owned purchases of a type, settle consumes (or else acknowledges) a
 * purchase and says whether it was owned. Answers come on the main thread. Each purchase flow is
 * logged under the tag "BillingClient" with the product and the purchase token it replaces.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final long PRICE_MICROS = 990000;
    public static final String FORMATTED_PRICE = "$0.99";
    public static final String CURRENCY_CODE = "USD";

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface Responder {
        List<Purchase> purchase(ProductDetails details);

        List<Purchase> owned(String productType);

        boolean settle(String purchaseToken, boolean consume);
    }

    private static Responder responder;

    public static void setResponder(Responder testResponder) {
        responder = testResponder;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("stand-in").build();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        handler.removeCallbacksAndMessages(null);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = params.getProductDetailsParamsList().get(0).getProductDetails();
        Log.i("BillingClient", "purchase flow " + details.getProductId() + " replacing " + params.getReplacedPurchaseToken());
        List<Purchase> bought = responder != null ? responder.purchase(details) : null;
        int code = bought != null ? BillingResponseCode.OK : BillingResponseCode.USER_CANCELED;
        handler.post(() -> listener.onPurchasesUpdated(result(code), bought));
        return result(BillingResponseCode.OK);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            details.add(new ProductDetails(product.getProductId(), product.getProductType()));
        }
        handler.post(() -> detailsListener.onProductDetailsResponse(result(BillingResponseCode.OK), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        List<Purchase> owned = responder != null ? responder.owned(params.getProductType()) : Collections.emptyList();
        handler.post(() -> purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        int code = settle(params.getPurchaseToken(), true);
        handler.post(() -> consumeListener.onConsumeResponse(result(code), params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        int code = settle(params.getPurchaseToken(), false);
        handler.post(() -> ackListener.onAcknowledgePurchaseResponse(result(code)));
    }

    private static int settle(String token, boolean consume) {
        return responder != null && responder.settle(token, consume) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
    }
}
