/*
 * Exercises SSCIAPHelper as the game calls it and compares the messages the game receives. The
 * first test installs no responder, so every purchase fails. The second installs PaidStore, whose
 * signatures verify only after its public key is given to the helper. Each call to answers takes
 * the messages since the previous call, so the assertions must follow the calls in order.
 */
package com.common.android.services;

import static com.common.android.services.Game.msg;
import static org.junit.Assert.assertEquals;


import com.android.billingclient.api.BillingClient;
import com.common.android.iap.SSCIAPHelper;
import com.common.android.iap.billing.PaidStore;
import com.zenbevio.game.GameHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 16: in-app purchase through SSCIAPHelper as the game calls it. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobTest {
    /**
     * All ids share this prefix. The two ids containing ".vip." count as subscriptions in
     * PaidStore, so buying MONTHLY replaces WEEKLY.
     */
    private static final String GAME = "com.examplestudio.unicorn.cooking.game.";
    private static final String NO_ADS = GAME + "noads";
    private static final String COINS = GAME + "coins100";
    private static final String WEEKLY = GAME + "vip.weekly";
    private static final String MONTHLY = GAME + "vip.monthly";

    @After
    public void tearDown() {
        // The responder is static, so the one installed by the paid-store test is cleared here.
        BillingClient.setResponder(null);
        GameHost.shutDown();
    }

    /** The game started, with the products of the remote iap_config loaded. */
    private static SSCIAPHelper started() throws Exception {
        Game.start();
        // Waits until MONTHLY has product details, which shows that the remote config's products
        // were loaded. It then drops the replies up to OnNetworkIsReady, so that answers starts
        // clean.
        GameHost.runUntil(() -> SSCIAPHelper.getInstance().mGpBillingHelper.getProductDetails(MONTHLY) != null, 15000);
        Game.replies("OnNetworkIsReady");
        return SSCIAPHelper.getInstance();
    }

    /** The game's purchase messages since the last call (the more-games icons may still finish meanwhile). */
    private static List<String> answers(String lastMethod) throws InterruptedException {
        return Game.replies(lastMethod).stream().filter(m -> !m.contains(".OnMoreGame")).toList();
    }

    /** What the game receives for a purchase flow: bought (failure -1) or failed with the given code. */
    private static List<String> flow(String productId, int failure) {
        // A failure of -1 adds no response_index. For example, flow(NO_ADS, 6) expects
        // OnPurchaseFailed with "response_index":6 between the begin and end messages.
        String result = "{\"product_id\":\"" + productId + "\"" + (failure < 0 ? "}" : ",\"response_index\":" + failure + "}");
        return List.of(msg("OnProductRequestBegin", ""), msg(failure < 0 ? "OnPurchaseSuccess" : "OnPurchaseFailed", result),
                msg("OnProductRequestEnd", ""));
    }

    @Test
    public void unpaidStoreAnswersEveryRequest() throws Exception {
        SSCIAPHelper iap = started();
        iap.queryProductsInfo(NO_ADS);
        assertEquals(List.of(msg("OnProductsInfos", "[{\"localizedPrice\":\"$0.99\",\"localeId\":\"USD\",\"localizedTitle\":\""
                + NO_ADS + "\",\"localizedDescription\":\"\",\"productId\":\"" + NO_ADS + "\",\"productType\":\"inapp\"}]")), answers("OnProductsInfos"));
        iap.onPurchase_Native(NO_ADS, "inapp");
        // With no paying store, both the purchase and the subscription fail with code 1.
        assertEquals(flow(NO_ADS, 1), answers("OnProductRequestEnd"));
        iap.onSbuscription_Native(WEEKLY, "subs");
        assertEquals(flow(WEEKLY, 1), answers("OnProductRequestEnd"));
        iap.onPurchase_Native(GAME + "gems", "inapp"); // not configured: no product details
        // This case uses code 11, which tells a missing product apart from the unpaid store's 1.
        assertEquals(flow(GAME + "gems", 11), answers("OnProductRequestEnd"));
        iap.onQuery_Native(false);
        // A restore with no store answers OnRestoreFailed, with "OK" in product_id.
        assertEquals(List.of(msg("OnRestoreFailed", "{\"product_id\":\"OK\"}")), answers("OnRestoreFailed"));
        iap.querySubscriptionInfo(GAME + "vip");
        // With no valid subscription, is_valid is 0 and the id is empty, and the queried prefix is
        // echoed back.
        assertEquals(List.of(msg("OnSubscriptionStatus", "{\"is_valid\":\"0\",\"id\":\"\",\"id_prefix\":\"" + GAME + "vip\"}")),
                answers("OnSubscriptionStatus"));
    }

    @Test
    public void paidStoreCountsOnlyPurchasesSignedForTheApp() throws Exception {
        SSCIAPHelper iap = started();
        PaidStore store = new PaidStore();
        BillingClient.setResponder(store);
        store.owned.add(store.signed(COINS)); // bought before, its consumption cut off
        iap.onPurchase_Native(NO_ADS, "inapp"); // the app holds the manifest's key, not the store's
        // The signature fails against the app's key, and that failure is expected to end as code
        // 6.
        assertEquals(flow(NO_ADS, 6), answers("OnProductRequestEnd"));

        iap.setPublicKey(store.publicKey());
        iap.onPurchase_Native(NO_ADS, "inapp");
        assertEquals(flow(NO_ADS, -1), answers("OnProductRequestEnd"));
        iap.onSbuscription_Native(WEEKLY, "subs");
        assertEquals(flow(WEEKLY, -1), answers("OnProductRequestEnd"));
        iap.onSbuscription_Native(MONTHLY, "subs");
        assertEquals(flow(MONTHLY, -1), answers("OnProductRequestEnd"));
        // The log shows what each flow replaces. Only MONTHLY replaces WEEKLY's token. Both NO_ADS
        // flows, the failed one included, and WEEKLY replace nothing.
        assertEquals(List.of("purchase flow " + NO_ADS + " replacing null", "purchase flow " + NO_ADS + " replacing null",
                "purchase flow " + WEEKLY + " replacing null", "purchase flow " + MONTHLY + " replacing tok-" + WEEKLY), GameHost.logged("BillingClient"));
        iap.querySubscriptionInfo(GAME + "vip");
        // MONTHLY is the only subscription left, because PaidStore.purchase dropped WEEKLY.
        assertEquals(List.of(msg("OnSubscriptionStatus", "{\"is_valid\":\"1\",\"id\":\"" + MONTHLY + "\",\"id_prefix\":\"" + GAME + "vip\"}")),
                answers("OnSubscriptionStatus"));

        iap.onConsumePurchaseAll();
        // Waits up to 5 s until settle has been called four times.
        GameHost.runUntil(() -> store.settled.size() == 4, 5000);
        // The three purchases are acknowledged in purchase order, WEEKLY included even though it
        // is no longer owned. The pre-owned COINS is consumed last, which removes it from owned.
        assertEquals(List.of("acknowledged tok-" + NO_ADS, "acknowledged tok-" + WEEKLY, "acknowledged tok-" + MONTHLY, "consumed tok-" + COINS), store.settled);
        String restored = msg("OnRestoreQuerySuccess", "{\"product_ids\":[\"" + NO_ADS + "\"]}");
        iap.onQuery_Native(false);
        // MONTHLY is still owned but does not appear among product_ids; only NO_ADS does.
        assertEquals(List.of(restored), answers("OnRestoreQuerySuccess"));
        store.owned.clear();
        iap.onQuery_Native(true); // the device's own record of kept items
        // Once the store is emptied, the same answer has to come from the device's record.
        assertEquals(List.of(restored), answers("OnRestoreQuerySuccess"));
    }
}
