/*
 * Runs purchase flows through YzSDK against a stubbed PlayStore and a loopback OrderServer, and
 * reads the answers as they reach Unity. setUp starts a PlatformRun, lists two products, clears
 * owned purchases, starts an order server holding PlayStore's public key, starts the game and then
 * calls setReceiveCallBack. tearDown resets PlayStore's static state and stops both servers.
 * PlayStore.payer decides how a purchase ends and what consume returns, and each test checks the
 * code sent to Unity and how many orders the server received.
 */
package com.yz.unity;

import android.os.Looper;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.mellerel.framework.data.SdkConfig;
import com.mellerel.server.OrderServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.security.KeyPairGenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YzSDKPayTest {
    /**
     * The pay request; order-42 must come back as developerPayload in the posted purchase data.
     */
    private static final String PAY = "{\"product_id\":\"gem_60\",\"payload\":\"order-42\",\"role_id\":\"r7\","
            + "\"user_id\":\"u1\",\"server_id\":\"s1\",\"channel_id\":\"c1\",\"amount\":\"0.99\",\"device_id\":\"d1\","
            + "\"product_name\":\"60 gems\",\"islose\":\"0\"}";
    private PlatformRun run;
    private OrderServer orders;

    /** The test-only switch: the player pays and each consume answers the given code. */
    private static void payWith(final int state, final int consumeCode) {
        // Replaces the static payer, so it governs every later purchase until setUp or tearDown
        // sets it back to null.
        PlayStore.payer = new PlayStore.Payer() {
            @Override
            public int pay(String sku) {
                return state;
            }

            @Override
            public int consume(String purchaseToken) {
                return consumeCode;
            }
        };
    }

    @Before
    public void setUp() throws Exception {
        run = new PlatformRun();
        PlayStore.payer = null;
        PlayStore.products.put("gem_60", new String[] {"60 gems", "$0.99"});
        PlayStore.products.put("gem_300", new String[] {"300 gems", "$4.99"});
        // Locked while cleared so purchases left by an earlier test are not counted.
        synchronized (PlayStore.owned) {
            PlayStore.owned.clear();
        }
        // Started with PlayStore's public key; the rejection test swaps in a server holding an
        // unrelated key.
        useOrderServer(OrderServer.start(PlayStore.publicKey()));
        run.startGame();
        YzSDK.setReceiveCallBack();
    }

    private void useOrderServer(OrderServer server) {
        orders = server;
        // Each new server's url is written to order_url in the pay implementation's config map.
        SdkConfig.getInstance().getMapByName("com.mellerel.forgoogle.GooglePayMellerelImpl").put("order_url", server.url());
    }

    @After
    public void tearDown() throws Exception {
        PlayStore.payer = null;
        PlayStore.products.clear();
        orders.stop();
        run.close();
    }

    /**
     * Waits up to ten seconds for the count to reach posts, then 300 ms more so a late extra post
     * is caught; the count must then match exactly. With posts 0 the loop exits at once, and only
     * the extra wait checks that nothing arrives.
     */
    private static void waitFor(int posts, OrderServer server) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (server.posts.size() < posts && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        assertEquals(posts, server.posts.size());
    }

    /** Waits until the named background looper has run all that is posted to it. */
    private static void idleLooper(String thread) {
        // Idles every looper whose thread has that name.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (thread.equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
    }

    /** The pay answers that reached Unity, once the answers in flight are in. */
    private int payAnswers() throws Exception {
        // A getSkusInfo round trip is used as a marker, so pay answers already in flight have
        // reached Unity when it returns.
        YzSDK.invoke("pay", "getSkusInfo", "{\"skus\":[\"gem_60\"]}");
        run.await("pay", "getSkusInfo");
        int pays = 0;
        synchronized (com.unity3d.player.UnityPlayer.sentMessages) {
            for (String[] m : com.unity3d.player.UnityPlayer.sentMessages) {
                // Counts every pay answer sent in this run, not just new ones, because the list
                // was cleared in PlatformRun's constructor.
                pays += m[2].contains("\"methodname\":\"pay\"") ? 1 : 0;
            }
        }
        return pays;
    }

    @Test
    public void unpaidPurchaseIsCancelledAndNotPosted() throws Exception {
        // The unknown SKU is dropped, leaving two entries with gem_300 second, in request order.
        YzSDK.invoke("pay", "getSkusInfo", "{\"skus\":[\"gem_60\",\"no_such_pack\",\"gem_300\"]}");
        JSONObject skus = run.await("pay", "getSkusInfo");
        assertEquals(1, skus.getInt("code"));
        assertEquals(2, skus.getJSONArray("data").length());
        assertEquals("gem_300", skus.getJSONArray("data").getJSONObject(1).getString("productId"));
        assertEquals("$4.99", skus.getJSONArray("data").getJSONObject(1).getString("price"));

        YzSDK.invoke("pay", "pay", PAY);
        // With payer null the purchase is not paid, Unity gets -10105 and no order is posted.
        assertEquals(-10105, run.await("pay", "pay").getInt("code"));
        waitFor(0, orders);
    }

    @Test
    public void paidPurchaseIsDeliveredAndConsumedOnce() throws Exception {
        payWith(Purchase.PurchaseState.PURCHASED, 0);
        YzSDK.invoke("pay", "pay", PAY);
        assertEquals(1, run.await("pay", "pay").getInt("code"));
        // A single post, an empty owned set and a single pay answer show the purchase was
        // delivered once and consumed.
        waitFor(1, orders);
        assertEquals("gem_60", orders.posts.get(0).get("product_id"));
        assertTrue(new JSONObject(orders.posts.get(0).get("purchase_data")).getString("developerPayload").equals("order-42"));
        assertTrue(PlayStore.owned.isEmpty());
        assertEquals(1, payAnswers());
    }

    @Test
    public void unlistedProductIsNotSold() throws Exception {
        payWith(Purchase.PurchaseState.PURCHASED, 0);
        // no_such_pack is not among the products, so the purchase fails with -10202 and nothing is
        // posted.
        YzSDK.invoke("pay", "pay", PAY.replace("gem_60", "no_such_pack"));
        JSONObject answer = run.await("pay", "pay");
        assertEquals(-10202, answer.getInt("code"));
        assertTrue(answer.getString("msg").startsWith("no product no_such_pack"));
        waitFor(0, orders);
        assertTrue(PlayStore.owned.isEmpty());
    }

    @Test
    public void payAfterAPendingPurchaseAnswersOnceForItsOwn() throws Exception {
        payWith(Purchase.PurchaseState.PENDING, 0);
        YzSDK.invoke("pay", "pay", PAY);
        // The pending first purchase answers -10204, and the gem_300 purchase that follows answers
        // 1.
        assertEquals(-10204, run.await("pay", "pay").getInt("code"));
        payWith(Purchase.PurchaseState.PURCHASED, 0);
        YzSDK.invoke("pay", "pay", PAY.replace("gem_60", "gem_300"));
        JSONObject answer = run.await("pay", "pay");
        assertEquals(1, answer.getInt("code"));
        waitFor(1, orders);
        // Only one order is posted, and its purchase token matches the one in the answer for the
        // second purchase.
        String token = new JSONObject(orders.posts.get(0).get("purchase_data")).getString("purchaseToken");
        assertEquals(token, answer.getJSONObject("data").getString("purchase_token"));
        // Two pay answers in total means the pending purchase did not answer a second time.
        assertEquals(2, payAnswers());
    }

    @Test
    public void rejectedOrderIsRetriedToTheLimit() throws Exception {
        orders.stop();
        // A fresh RSA key pair that the store never signs with, so this server rejects the order.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        useOrderServer(OrderServer.start(generator.generateKeyPair().getPublic()));
        payWith(Purchase.PurchaseState.PURCHASED, 0);
        YzSDK.invoke("pay", "pay", PAY);
        assertEquals(-10202, run.await("pay", "pay").getInt("code"));
        // Seven posts in all, the first attempt plus its retries, and the purchase stays owned
        // because it was never consumed.
        waitFor(7, orders);
        assertEquals(1, PlayStore.owned.size());
    }

    @Test
    public void orderServerDownFailsThePurchaseAndLaterOrdersStillGo() throws Exception {
        // The server is stopped before the purchase, so posting fails and Unity gets -10205.
        orders.stop();
        payWith(Purchase.PurchaseState.PURCHASED, 0);
        YzSDK.invoke("pay", "pay", PAY);
        assertEquals(-10205, run.await("pay", "pay").getInt("code"));
        // Drains the payHandler looper so the failed order's queued work is done before a new
        // server starts.
        idleLooper("payHandler");

        useOrderServer(OrderServer.start(PlayStore.publicKey()));
        YzSDK.invoke("pay", "pay", PAY);
        assertEquals(1, run.await("pay", "pay").getInt("code"));
        // Two posts reach the new server, and two pay answers in total reached Unity.
        waitFor(2, orders);
        assertEquals(2, payAnswers());
    }

    @Test
    public void failedConsumeReachesTheGame() throws Exception {
        // consume returns 6, so after one post the game gets -10202.
        payWith(Purchase.PurchaseState.PURCHASED, 6);
        YzSDK.invoke("pay", "pay", PAY);
        assertEquals(-10202, run.await("pay", "pay").getInt("code"));
        waitFor(1, orders);
    }

    @Test
    public void pendingPurchaseIsNotPosted() throws Exception {
        payWith(Purchase.PurchaseState.PENDING, 0);
        YzSDK.invoke("pay", "pay", PAY);
        // A pending purchase answers -10204 and is never posted.
        assertEquals(-10204, run.await("pay", "pay").getInt("code"));
        waitFor(0, orders);
    }
}
