/*
 * getInstance builds the singleton lazily under a double-checked lock, and destroy ends the
 * connection, closes the database and clears it, so the next getInstance connects anew. Each
 * purchase list from the billing client goes through verified() before it reaches a LiveData or
 * listener. configuredTypes, filled by configProductIds, then decides whether a purchase is
 * consumed or saved and acknowledged. Calls need an order: without setPublicKey every purchase
 * fails verification, and a purchase whose id was never configured is treated as a kept in-app
 * item, saved and acknowledged.
 */
package com.common.android.iap.billing;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.common.android.iap.IabResult;
import com.common.android.iap.OnCustomIabSetupFinishedListener;
import com.common.android.iap.billing.beans.ObserveData;
import com.common.android.iap_googleplay.PurchaseDatabase;
import com.common.android.utils.TLog;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app's one Play Billing connection, which SSCIAPHelper drives. It connects when made and tells
 * the setup listener once both the outcome and the listener are there. configProductIds takes a
 * JSON object of product id to type ("Unmanaged": consumable, "Managed": kept in-app item, "subs":
 * subscription) and loads their details. Purchase-flow results go to purchasesTT, owned-item queries
 * to queriedPurchases / queriedSubscriptions. Only purchases whose signature the public key verifies
 * are passed on. A bought consumable is consumed; anything else is acknowledged, and a kept in-app
 * item is written to the PurchaseDatabase, which the local restore reads.
 */
public class BillingClientLifecycle implements PurchasesUpdatedListener, BillingClientStateListener {
    private static final String TAG = "BillingClientLifecycle";
    /**
     * Compared case-sensitively, while "subs" is matched ignoring case.
     */
    private static final String TYPE_CONSUMABLE = "Unmanaged";
    /**
     * Volatile so the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile BillingClientLifecycle instance;

    /**
     * Results arrive on billing threads and go out through postValue, so observers get them on the
     * main thread.
     */
    public final MutableLiveData<ObserveData> purchasesTT = new FreshLiveData<>();
    public final MutableLiveData<ObserveData> queriedPurchases = new FreshLiveData<>();
    public final MutableLiveData<ObserveData> queriedSubscriptions = new FreshLiveData<>();

    public interface OnQueryPurchasesListener {
        void onQueryFinished(int responseCode, List<Purchase> purchases);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final BillingClient billingClient;
    private final PurchaseDatabase database;
    private final Gson gson = new Gson();
    /**
     * Product id to the type string as given; each configProductIds call adds or overwrites
     * entries and never clears old ones.
     */
    private final Map<String, String> configuredTypes = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, ProductDetails> productDetailsMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Replaced whole by each "subs" query; empty until the first one answers.
     */
    private volatile List<Purchase> ownedSubscriptions = Collections.emptyList();
    private volatile String publicKey;
    private volatile IabResult setupResult;
    private volatile OnCustomIabSetupFinishedListener setupListener;
    /**
     * Only read and written inside runnables posted to the main thread, so it needs no volatile.
     */
    private OnCustomIabSetupFinishedListener toldListener;

    /**
     * Null while there is no application to connect from.
     */
    public static BillingClientLifecycle getInstance(Application application) {
        if (instance == null && application != null) {
            synchronized (BillingClientLifecycle.class) {
                if (instance == null) {
                    instance = new BillingClientLifecycle(application);
                }
            }
        }
        // Null when no instance exists yet and application is null.
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.billingClient.endConnection();
            instance.database.close();
            instance = null;
        }
    }

    private BillingClientLifecycle(Application application) {
        database = new PurchaseDatabase(application);
        billingClient = BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build();
        // The setup outcome arrives later in onBillingSetupFinished.
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        TLog.d(TAG, "onBillingSetupFinished: ", billingResult.getResponseCode(), " ", billingResult.getDebugMessage());
        // A later setup finish replaces the result, but a listener already told is not told again.
        setupResult = new IabResult(billingResult.getResponseCode(), billingResult.getDebugMessage());
        tellSetup();
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Nothing reconnects here; setupResult keeps the last setup outcome.
        TLog.w(TAG, "onBillingServiceDisconnected");
    }

    public void setOnIabSetupFinishedListener(OnCustomIabSetupFinishedListener listener) {
        setupListener = listener;
        tellSetup();
    }

    /**
     * Posted, so that listeners the caller sets right after this one are in place; each listener
     * is told once.
     */
    private void tellSetup() {
        mainHandler.post(() -> {
            OnCustomIabSetupFinishedListener listener = setupListener;
            // Example: listener A is told; setting B tells B; setting A again tells A again, since
            // toldListener is then B.
            if (listener != null && setupResult != null && toldListener != listener) {
                toldListener = listener;
                listener.onIabSetupFinished(setupResult);
            }
        });
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void configProductIds(String json) {
        List<QueryProductDetailsParams.Product> inapp = new ArrayList<>();
        List<QueryProductDetailsParams.Product> subs = new ArrayList<>();
        try {
            JSONObject config = new JSONObject(json);
            for (Iterator<String> ids = config.keys(); ids.hasNext(); ) {
                String id = ids.next();
                // Example: {"coins":"Unmanaged","vip.month":"subs"} puts coins in the in-app list
                // and vip.month in the subscription list.
                String type = config.optString(id);
                configuredTypes.put(id, type);
                boolean isSubs = ProductType.SUBS.equalsIgnoreCase(type);
                (isSubs ? subs : inapp).add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(id).setProductType(isSubs ? ProductType.SUBS : ProductType.INAPP).build());
            }
        } catch (JSONException e) {
            TLog.e(TAG, "configProductIds: not a JSON object: ", json);
            // Nothing is queried when the text does not parse.
            return;
        }
        // One query per product type; a type with no ids sends no query.
        queryProductDetails(inapp);
        queryProductDetails(subs);
    }

    private void queryProductDetails(List<QueryProductDetailsParams.Product> products) {
        if (products.isEmpty()) {
            return;
        }
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (result, detailsList) -> {
                    // On failure the map keeps whatever details it already held.
                    if (result.getResponseCode() != BillingResponseCode.OK || detailsList == null) {
                        TLog.e(TAG, "queryProductDetails failed: ", result.getResponseCode(), " ", result.getDebugMessage());
                        return;
                    }
                    for (ProductDetails details : detailsList) {
                        // A re-query replaces earlier details with the same id.
                        productDetailsMap.put(details.getProductId(), details);
                    }
                });
    }

    public ProductDetails getProductDetails(String productId) {
        return productDetailsMap.get(productId);
    }

    /**
     * The token of the offer with the lowest-priced phase (a free trial first); null without offers,
     * as for an in-app product.
     */
    public String leastPricedOfferToken(List<ProductDetails.SubscriptionOfferDetails> offers) {
        String token = null;
        long least = Long.MAX_VALUE;
        if (offers != null) {
            for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                for (ProductDetails.PricingPhase phase : offer.getPricingPhases().getPricingPhaseList()) {
                    // Strictly less, so on a tie the earlier offer keeps the token. Example: offer
                    // A with phases 0 and 4990000 micros and offer B with 2990000 gives A's token.
                    if (phase.getPriceAmountMicros() < least) {
                        least = phase.getPriceAmountMicros();
                        token = offer.getOfferToken();
                    }
                }
            }
        }
        return token;
    }

    /**
     * The owned subscription (as last queried) that newSku replaces: another id of the same group,
     * i.e. the same text before the last dot.
     */
    public Purchase getOldPurchase(String newSku) {
        for (Purchase purchase : ownedSubscriptions) {
            // Only the first product of each purchase is compared.
            String owned = purchase.getProducts().get(0);
            if (!owned.equals(newSku) && group(owned).equals(group(newSku))) {
                return purchase;
            }
        }
        return null;
    }

    private static String group(String productId) {
        // Example: "vip.month" and "vip.year" are both in group "vip", so buying vip.year returns
        // the owned vip.month purchase; an id without a dot is its own group, so "vip" also
        // matches "vip.month".
        int dot = productId.lastIndexOf('.');
        return dot < 0 ? productId : productId.substring(0, dot);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        if (result.getResponseCode() != BillingResponseCode.OK) {
            // An OK launch posts nothing here; its outcome arrives through onPurchasesUpdated.
            purchasesTT.postValue(new ObserveData(result.getResponseCode(), null));
        }
        return result;
    }

    /**
     * A flow that reports OK but brings no purchase passing the signature check counts as ERROR.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        List<Purchase> verified = verified(purchases);
        // Example: a user cancel keeps its own code with an empty list, while OK with only failing
        // signatures becomes ERROR.
        if (code == BillingResponseCode.OK && verified.isEmpty()) {
            code = BillingResponseCode.ERROR;
        }
        if (code == BillingResponseCode.OK) {
            for (Purchase purchase : verified) {
                handlePurchase(purchase);
            }
        }
        // The list is never null; it is empty when nothing passed the check.
        purchasesTT.postValue(new ObserveData(code, verified));
    }

    private void handlePurchase(Purchase purchase) {
        // Pending purchases are still posted to purchasesTT, but they are not consumed, saved or
        // acknowledged here.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        String productId = purchase.getProducts().get(0);
        // Null for an id that configProductIds never saw.
        String type = configuredTypes.get(productId);
        if (TYPE_CONSUMABLE.equals(type)) {
            consume(purchase);
            return;
        }
        // An id that is unconfigured, "Managed" or any other text except "subs" lands here and is
        // saved.
        if (!ProductType.SUBS.equalsIgnoreCase(type)) {
            ProductDetails details = getProductDetails(productId);
            // The details JSON is null when no details were loaded for this id.
            database.savePurchase(productId, purchase.getPurchaseToken(), gson.toJson(purchase),
                    details != null ? gson.toJson(details) : null);
        }
        // Subscriptions are acknowledged too; consumables never reach here, because consuming
        // returned first.
        if (!purchase.isAcknowledged()) {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                    result -> TLog.d(TAG, "acknowledge ", productId, ": ", result.getResponseCode()));
        }
    }

    private void consume(Purchase purchase) {
        // The outcome is only logged; a failed consume leaves the item owned until
        // queryPurchasesAsyncForConsume finds it.
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                (result, token) -> TLog.d(TAG, "consume ", purchase.getProducts().get(0), ": ", result.getResponseCode()));
    }

    /**
     * "inapp" answers on queriedPurchases, "subs" on queriedSubscriptions (and keeps the owned
     * subscriptions for getOldPurchase).
     */
    public void queryPurchasesAsync(String productType) {
        queryOwned(productType, (code, purchases) -> {
            // Matched case-sensitively here; any other type string answers on queriedPurchases.
            boolean subs = ProductType.SUBS.equals(productType);
            if (subs) {
                // Only verified subscriptions are kept, so getOldPurchase never returns one that
                // failed the check.
                ownedSubscriptions = purchases;
            }
            (subs ? queriedSubscriptions : queriedPurchases).postValue(new ObserveData(code, purchases));
        });
    }

    public void queryPurchasesAsyncForRestore(OnQueryPurchasesListener listener) {
        queryOwned(ProductType.INAPP, listener);
    }

    /**
     * Consumes every owned consumable, e.g. one whose consumption was cut off.
     */
    public void queryPurchasesAsyncForConsume() {
        queryOwned(ProductType.INAPP, (code, purchases) -> {
            for (Purchase purchase : purchases) {
                // Pending purchases are skipped, as handlePurchase skips them.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        && TYPE_CONSUMABLE.equals(configuredTypes.get(purchase.getProducts().get(0)))) {
                    consume(purchase);
                }
            }
        });
    }

    private void queryOwned(String productType, OnQueryPurchasesListener listener) {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(),
                (result, purchases) -> listener.onQueryFinished(result.getResponseCode(), verified(purchases)));
    }

    public void queryPurchasedItemFromLocalDB(PurchaseDatabase.SQLiteQueryListener listener) {
        database.queryPurchasedItems(listener);
    }

    private List<Purchase> verified(List<Purchase> purchases) {
        List<Purchase> verified = new ArrayList<>();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (isSignatureValid(purchase.getOriginalJson(), purchase.getSignature())) {
                    verified.add(purchase);
                } else {
                    TLog.e(TAG, "signature check failed: ", purchase.getProducts());
                }
            }
        }
        return verified;
    }

    /**
     * SHA1withRSA over the purchase JSON, with the base64 X.509 public key from setPublicKey.
     */
    private boolean isSignatureValid(String signedData, String signature) {
        // An empty key, data or signature fails, so until setPublicKey runs every purchase is
        // dropped.
        if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            TLog.e(TAG, "isSignatureValid: ", e);
            return false;
        }
    }

    /**
     * Real LiveData hands its last value to every new observer, and SSCIAPHelper observes anew for
     * each request: here an observer gets only values set after it started observing, so an old
     * result never answers a new request.
     */
    private static class FreshLiveData<T> extends MutableLiveData<T> {
        /**
         * postValue ends in setValue on the main thread, so posted values are counted as well.
         */
        private int version;

        @Override
        public void setValue(T value) {
            version++;
            super.setValue(value);
        }

        @Override
        public void observe(LifecycleOwner owner, Observer<? super T> observer) {
            // Example: if version is 3 when observe runs, LiveData's redelivery of value 3 is
            // dropped; the next value makes it 4 and is delivered.
            int since = version;
            super.observe(owner, value -> {
                if (version > since) {
                    observer.onChanged(value);
                }
            });
        }
    }
}
