// Stand-in for Google Play Billing (com.android.billingclient.api, 2.x shape): the store behind BillingClient. It sells only the products that test code lists, and nobody pays unless test code sets a payer; purchases are signed with the store's key.
package com.android.billingclient.api;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlayStore {
    /** Decides a purchase: the purchase state it ends in (0 = not paid), and each consume's response code. */
    public interface Payer {
        int pay(String sku);

        int consume(String purchaseToken);
    }

    /** Null: the player never pays. Only test code sets one. */
    public static volatile Payer payer;
    /** The products on sale: product id to its title and price. Only test code lists them. */
    public static final Map<String, String[]> products = new ConcurrentHashMap<String, String[]>();
    /** The purchases the player owns and has not consumed. */
    public static final List<Purchase> owned = new ArrayList<Purchase>();
    private static KeyPair keys;

    public static synchronized PublicKey publicKey() {
        return keyPair().getPublic();
    }

    private static synchronized KeyPair keyPair() {
        if (keys == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                keys = generator.generateKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return keys;
    }

    static String sign(String data) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(keyPair().getPrivate());
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
