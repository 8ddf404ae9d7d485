/*
 * Simulates a store that takes payment, for tests: each instance makes one RSA key pair and signs
 * the purchase JSON it builds with the private key. It answers the purchase, owned and settle
 * calls of BillingClient.Responder. The public owned list is what the store reports as owned, and
 * tests may edit it directly. settled records each acknowledge or consume in call order. Tests
 * pass publicKey() to the code under test so that this store's signatures verify.
 */
package com.common.android.iap.billing;

import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A store that takes payment, signing with a key of the test's own; it lives among the tests
 * alone. Subscriptions are the ids with ".vip."; a new subscription replaces the owned one.
 */
public class PaidStore implements BillingClient.Responder {
    /**
     * purchase() and settle() edit this list, and PurchaseJobTest also adds to it and clears it
     * directly.
     */
    public final List<Purchase> owned = new ArrayList<>();
    public final List<String> settled = new ArrayList<>();
    private final KeyPair keys;

    public PaidStore() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // Any checked failure in key generation is rethrown as an AssertionError, so the test
            // fails when the store is built.
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public String publicKey() {
        // Returns the encoded public key as Base64 on a single line, because NO_WRAP adds no line
        // breaks; tests pass this string to setPublicKey.
        return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    public Purchase signed(String productId) {
        try {
            // The token is derived from the id, so product X gets token tok-X. The id is inserted
            // without escaping, so it must contain no quote characters.
            String json = "{\"productId\":\"" + productId + "\",\"purchaseToken\":\"tok-" + productId + "\",\"purchaseState\":1}";
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(keys.getPrivate());
            // The signature covers exactly these UTF-8 bytes, so any change to the JSON string
            // after signing would break verification.
            signer.update(json.getBytes(StandardCharsets.UTF_8));
            return new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean isSubs(Purchase purchase) {
        // Only the first product id is checked for the ".vip." marker.
        return purchase.getProducts().get(0).contains(".vip.");
    }

    @Override
    public List<Purchase> purchase(ProductDetails details) {
        Purchase purchase = signed(details.getProductId());
        // Removes any earlier purchase of the same product. When the new purchase is a
        // subscription, it also removes every owned subscription, because && binds tighter than
        // ||. For example, buying vip.monthly after vip.weekly leaves only vip.monthly.
        owned.removeIf(p -> p.getProducts().equals(purchase.getProducts()) || isSubs(p) && isSubs(purchase));
        owned.add(purchase);
        return Collections.singletonList(purchase);
    }

    @Override
    public List<Purchase> owned(String productType) {
        List<Purchase> ofType = new ArrayList<>();
        for (Purchase purchase : owned) {
            // Compares two booleans: "subs" keeps the subscriptions, and any other type, such as
            // "inapp", keeps all the rest.
            if (isSubs(purchase) == productType.equals("subs")) {
                ofType.add(purchase);
            }
        }
        return ofType;
    }

    @Override
    public boolean settle(String purchaseToken, boolean consume) {
        // The entry is recorded before any removal, for example "consumed tok-X". Acknowledging
        // leaves the purchase owned; only consuming removes it.
        settled.add((consume ? "consumed " : "acknowledged ") + purchaseToken);
        if (consume) {
            owned.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
        }
        // Reports success on every call.
        return true;
    }
}
