/*
 * Tests BillingClientLifecycle over a BillingClient whose answers are set with setResponder: by
 * default a purchase comes back cancelled, and a PaidStore responder returns owned, signed
 * purchases and records how each is settled. setUp takes the singleton, collects setup results and
 * configures three products, idling the main looper after each step so setup and product details
 * are ready before a test runs. The buy helper observes purchasesTT afresh and launches a flow the
 * way the game does, expecting exactly one result, and locallyStored reads back what the local
 * purchase database kept. tearDown clears the responder and destroys the singleton so each test
 * starts with a fresh client.
 */
package com.common.android.iap.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.common.android.iap.IabResult;
import com.common.android.iap.billing.beans.ObserveData;
import com.common.android.iap_googleplay.PurchaseDatabase;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingClientLifecycleTest {
    /**
     * Maps one product id to each kind; the paid test shows Managed is acknowledged and stored,
     * Unmanaged is consumed, and subs is acknowledged but not stored.
     */
    private static final String CONFIG = "{\"game.noads\":\"Managed\",\"game.coins\":\"Unmanaged\",\"game.vip.monthly\":\"subs\"}";

    /**
     * The owner is put in RESUMED straight away so its observers are active and receive values as
     * soon as they are posted.
     */
    static class Owner implements LifecycleOwner {
        final LifecycleRegistry registry = new LifecycleRegistry(this);

        Owner() {
            registry.setCurrentState(Lifecycle.State.RESUMED);
        }

        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }

    private final Owner owner = new Owner();
    private final List<IabResult> setups = new ArrayList<>();
    private final List<ObserveData> results = new ArrayList<>();
    private BillingClientLifecycle billing;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        billing = BillingClientLifecycle.getInstance(RuntimeEnvironment.getApplication());
        billing.setOnIabSetupFinishedListener(setups::add);
        idle();
        billing.configProductIds(CONFIG);
        idle();
    }

    @After
    public void tearDown() {
        BillingClient.setResponder(null);
        // Destroying the singleton makes the next getInstance build a new client with new
        // listeners.
        BillingClientLifecycle.destroy();
    }

    /** As SSCIAPHelper.purchaseOrSubscription: observe anew, then launch the flow. */
    private ObserveData buy(String productId) {
        results.clear();
        // Removing the earlier observer first keeps a result from reaching an old list as well, so
        // each buy sees only its own result.
        billing.purchasesTT.removeObservers(owner);
        billing.purchasesTT.observe(owner, results::add);
        ProductDetails details = billing.getProductDetails(productId);
        billing.launchBillingFlow(null, BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
                        .setOfferToken(billing.leastPricedOfferToken(details.getSubscriptionOfferDetails())).build())).build());
        idle();
        // Exactly one result per flow is required; a replayed earlier result would make this fail.
        assertEquals(1, results.size());
        return results.get(0);
    }

    private List<String> locallyStored() {
        List<String> ids = new ArrayList<>();
        // The helper returns right after the query call, so it relies on the query reporting its
        // rows before queryPurchasedItemFromLocalDB returns.
        billing.queryPurchasedItemFromLocalDB(new PurchaseDatabase.SQLiteQueryListener() {
            @Override
            public void onQueryFailed() {
            }

            @Override
            public void onQuerySuccess(Cursor cursor) {
                Gson gson = new Gson();
                while (cursor.moveToNext()) {
                    Purchase purchase = gson.fromJson(cursor.getString(cursor.getColumnIndex("json")), Purchase.class);
                    ProductDetails details = gson.fromJson(cursor.getString(cursor.getColumnIndex("details")), ProductDetails.class);
                    // Each stored row keeps the purchase JSON and the product details JSON side by
                    // side, and both must name the same product.
                    assertEquals(purchase.getProducts().get(0), details.getProductId());
                    ids.add(purchase.getProducts().get(0));
                }
                cursor.close();
            }
        });
        return ids;
    }

    @Test
    public void setupReachesListenerAndConfiguredProductsAnswerDetails() {
        assertEquals(1, setups.size());
        assertTrue(setups.get(0).isSuccess());
        ProductDetails noAds = billing.getProductDetails("game.noads");
        assertEquals("inapp", noAds.getProductType());
        assertEquals(BillingClient.FORMATTED_PRICE, noAds.getOneTimePurchaseOfferDetails().getFormattedPrice());
        // An in-app product has no subscription offers, so no offer token is picked.
        assertNull(billing.leastPricedOfferToken(noAds.getSubscriptionOfferDetails()));
        ProductDetails vip = billing.getProductDetails("game.vip.monthly");
        // For the subscription, the token picked is that of its first offer.
        assertEquals(vip.getSubscriptionOfferDetails().get(0).getOfferToken(), billing.leastPricedOfferToken(vip.getSubscriptionOfferDetails()));
        assertNull(billing.getProductDetails("game.unknown"));
    }

    @Test
    public void unpaidPurchaseFailsAndIsNotReplayedToTheNextRequest() {
        ObserveData result = buy("game.noads");
        assertFalse(result.isSuccess());
        assertEquals(BillingResponseCode.USER_CANCELED, result.getResponseCode());

        results.clear();
        billing.purchasesTT.removeObservers(owner);
        billing.purchasesTT.observe(owner, results::add);
        idle();
        // A newly added observer gets nothing, so the failed result is not handed to the next
        // request, and nothing was written locally.
        assertTrue(results.isEmpty());
        assertTrue(locallyStored().isEmpty());
    }

    @Test
    public void paidPurchaseIsVerifiedSettledStoredAndRestoredLocally() {
        PaidStore store = new PaidStore();
        BillingClient.setResponder(store);
        // The public key comes from a different PaidStore, so the purchase signature fails and the
        // flow reports ERROR with nothing settled or stored.
        billing.setPublicKey(new PaidStore().publicKey());
        ObserveData forged = buy("game.noads");
        assertFalse(forged.isSuccess());
        assertEquals(BillingResponseCode.ERROR, forged.getResponseCode());
        assertTrue(store.settled.isEmpty());
        assertTrue(locallyStored().isEmpty());

        // What the store recorded as owned is cleared and its own key is set, so the same product
        // can now be bought with a valid signature.
        store.owned.clear();
        billing.setPublicKey(store.publicKey());
        assertTrue(buy("game.noads").isSuccess());
        assertTrue(buy("game.coins").isSuccess());
        assertTrue(buy("game.vip.monthly").isSuccess());
        idle();
        // Settling follows purchase order: the managed and subscription purchases are
        // acknowledged, the unmanaged one consumed, and only the managed one is kept locally.
        assertEquals(Arrays.asList("acknowledged tok-game.noads", "consumed tok-game.coins", "acknowledged tok-game.vip.monthly"), store.settled);
        assertEquals(Collections.singletonList("game.noads"), locallyStored());

        List<String> restored = new ArrayList<>();
        // Restore reports only game.noads, since coins were consumed and subscriptions are queried
        // separately.
        billing.queryPurchasesAsyncForRestore((code, purchases) -> purchases.forEach(p -> restored.add(p.getProducts().get(0))));
        billing.queryPurchasesAsync("subs");
        idle();
        assertEquals(Collections.singletonList("game.noads"), restored);
        // Asking for yearly VIP returns the owned monthly purchase, while the owned id itself and
        // an unrelated game.gold.yearly return null.
        assertEquals("tok-game.vip.monthly", billing.getOldPurchase("game.vip.yearly").getPurchaseToken());
        assertNull(billing.getOldPurchase("game.vip.monthly"));
        assertNull(billing.getOldPurchase("game.gold.yearly"));
    }
}
