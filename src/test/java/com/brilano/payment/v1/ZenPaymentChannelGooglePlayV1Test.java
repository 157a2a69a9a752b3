/*
 * Runs the Google Play payment channel inside a Robolectric-built game activity. A ZenSDK shadow
 * records every products, purchase and verify callback the game would receive. A local HTTP server
 * answers the verification path with an RC4-encrypted, Base64-encoded JSON reply and records each
 * decoded request body. BillingService acts as the store: tests add products and choose whether
 * purchases are paid. A purchase runs from ZenSDK.Purchase to onPurchaseFinished, then to the
 * server, then to onVerifyFinished and consumption, which empties the owned products.
 */
package com.brilano.payment.v1;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.BillingService;
import com.brilano.zensdk.ZenSDK;
import com.sun.net.httpserver.HttpServer;
import com.torreno.erasegame.ForestMania;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZenPaymentChannelGooglePlayV1Test.ShadowZenSDK.class)
public class ZenPaymentChannelGooglePlayV1Test
{
    /** Records what reaches the game. */
    @Implements(ZenSDK.class)
    public static class ShadowZenSDK
    {
        /**
         * These lists are static because the shadow methods are static, and setUp clears them
         * before each test. Each entry holds code, data and message in that order.
         */
        static final List<Object[]> products = new ArrayList<>();
        static final List<Object[]> purchases = new ArrayList<>();
        static final List<Object[]> verifies = new ArrayList<>();

        @Implementation
        protected static void onReceiveProducts(int code, Map<String, ZenPaymentSkuDataV1> p, String msg) { products.add(new Object[] {code, p, msg}); }

        @Implementation
        protected static void onPurchaseFinished(int code, ZenPaymentPurchaseDataV1 p, String msg) { purchases.add(new Object[] {code, p, msg}); }

        @Implementation
        protected static void onVerifyFinished(int code, ZenPaymentPurchaseDataV1 p, String msg) { verifies.add(new Object[] {code, p, msg}); }
    }

    /**
     * This server reply makes verification pass; a test switches answer to change it.
     */
    private static final String VALID = "{\"is_valid\":true}";
    private HttpServer server;
    /**
     * Declared volatile because the server's handler thread reads it while the test thread writes
     * it.
     */
    private volatile String answer = VALID;
    /**
     * Synchronized because the server thread appends to it while waitFor on the test thread polls
     * its size.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception
    {
        ShadowZenSDK.products.clear();
        ShadowZenSDK.purchases.clear();
        ShadowZenSDK.verifies.clear();
        BillingService.reset();
        // Port 0 lets the system choose a free port, which is read back below to build the server
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/payment/verify_googleplay", ex -> {
            // The body is form-encoded, so decoding it lets tests search for plain text such as
            // signature=sig.
            requests.add(URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), UTF_8), UTF_8));
            // The reply is RC4-encrypted with the key in rc4 and then Base64-encoded, so the
            // channel must reverse both steps before it can read is_valid.
            byte[] out = Base64.getEncoder().encode(rc4(answer));
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        // The channel reads its server base URL from this property, so setUp sets it before any
        // test launches the activity.
        System.setProperty("erasegame.serverUrl", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown()
    {
        // Clearing the property keeps later tests from pointing at this stopped server.
        System.clearProperty("erasegame.serverUrl");
        server.stop(0);
    }

    private static byte[] rc4(String text)
    {
        try
        {
            // Uses the JDK's RC4 cipher and rethrows any checked exception unchecked, so callers
            // need no try block.
            Cipher c = Cipher.getInstance("RC4");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_RC4_KEY".getBytes(UTF_8), "RC4"));
            return c.doFinal(text.getBytes(UTF_8));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    private static void idle()
    {
        // Runs every task queued on the main looper, where the channel posts its callbacks to the
        // game.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the app with the store's "gems" and has the game ask for it. */
    private static void launchWithGems()
    {
        // Only gems is in the store, so a request for gems and unknown should report gems alone.
        BillingService.addProduct("gems", "Gems", "$0.99", "A bag of gems");
        Robolectric.buildActivity(ForestMania.class).setup();
        ZenSDK.RequestProducts(new String[] {"gems", "unknown"});
        idle();
    }

    private static ZenPaymentChannelGooglePlayV1 channel()
    {
        // Reads ZenSDK's private channel list. Exactly one channel must exist after launch, or the
        // assertion fails.
        List<?> channels = ReflectionHelpers.getStaticField(ZenSDK.class, "m_paymentChannels");
        assertEquals(1, channels.size());
        return (ZenPaymentChannelGooglePlayV1) channels.get(0);
    }

    private static void waitFor(List<?> list, int size) throws InterruptedException
    {
        // Verification replies arrive from the server thread, so this polls for up to five
        // seconds, draining the main looper each round. It then asserts the exact size.
        long end = System.currentTimeMillis() + 5000;
        while (list.size() < size && System.currentTimeMillis() < end)
        {
            idle();
            Thread.sleep(20);
        }
        assertEquals(size, list.size());
    }

    /**
     * call is one recorded entry. The method checks its code and the SKU of its purchase data.
     */
    private static void assertResult(Object[] call, int code, String sku)
    {
        assertEquals(code, call[0]);
        assertEquals(sku, ((ZenPaymentPurchaseDataV1) call[1]).getSku());
    }

    @Test
    public void requestProductsReportsWhatTheStoreKnows()
    {
        launchWithGems();

        // Checks the latest products report: code 0, only gems kept, with the store's title, price
        // and description.
        Object[] last = ShadowZenSDK.products.get(ShadowZenSDK.products.size() - 1);
        assertEquals(0, last[0]);
        Map<?, ?> map = (Map<?, ?>) last[1];
        assertEquals(Set.of("gems"), map.keySet());
        ZenPaymentSkuDataV1 gems = (ZenPaymentSkuDataV1) map.get("gems");
        assertEquals("Gems", gems.title);
        assertEquals("$0.99", gems.price);
        assertEquals("A bag of gems", gems.description);
    }

    @Test
    public void beforeSetUpOrWithoutSkusProductsAndPurchasesAreRefused()
    {
        // create() alone does not finish the activity's setup, so the channel is asked before it
        // is ready.
        Robolectric.buildActivity(ForestMania.class).create();
        channel().requestProducts(new String[] {"gems"});
        channel().purchase("gems");
        idle();
        // The early product request is answered with 1 and then a 0 report. The purchase fails
        // with 1 and the message no available SKU.
        assertEquals(1, ShadowZenSDK.products.get(0)[0]);
        assertEquals(0, ShadowZenSDK.products.get(1)[0]);
        assertEquals(1, ShadowZenSDK.purchases.get(0)[0]);
        assertEquals("no available SKU", ShadowZenSDK.purchases.get(0)[2]);

        // An empty SKU array is refused with code 1 as a third report.
        ZenSDK.RequestProducts(new String[0]);
        idle();
        assertEquals(3, ShadowZenSDK.products.size());
        assertEquals(1, ShadowZenSDK.products.get(2)[0]);
    }

    @Test
    public void purchaseIsCancelledUnlessPaidAndOneRunsAtATime()
    {
        launchWithGems();
        // The second Purchase arrives while the first is running, so it only shows the retry
        // toast. The unpaid first purchase ends with code 2, leaves nothing owned and sends no
        // request to the server.
        ZenSDK.Purchase("gems");
        ZenSDK.Purchase("gems");
        idle();

        assertEquals(1, ShadowZenSDK.purchases.size());
        assertEquals(2, ShadowZenSDK.purchases.get(0)[0]);
        assertEquals("Please retry in a few seconds.", ShadowToast.getTextOfLatestToast());
        assertTrue(channel().getOwnedProducts().isEmpty());
        assertTrue(requests.isEmpty());
    }

    @Test
    public void paidPurchaseIsVerifiedThenConsumed() throws Exception
    {
        // With paid purchases, the purchase reports order.1 and then goes on to verification and
        // consumption.
        BillingService.setPaysPurchases(true);
        launchWithGems();
        ZenSDK.Purchase("gems");
        idle();

        assertResult(ShadowZenSDK.purchases.get(0), 0, "gems");
        assertEquals("order.1", ((ZenPaymentPurchaseDataV1) ShadowZenSDK.purchases.get(0)[1]).getOrderId());
        waitFor(ShadowZenSDK.verifies, 1);
        assertResult(ShadowZenSDK.verifies.get(0), 0, "gems");
        // The verify request carries the purchase JSON together with the store's signature.
        assertTrue(requests.get(0).contains("\"productId\":\"gems\""));
        assertTrue(requests.get(0).contains("signature=stand-in-signature"));
        assertTrue(channel().getOwnedProducts().isEmpty());
    }

    @Test
    public void invalidAnswerConsumesNothingAndTheNextQueryVerifiesAgain() throws Exception
    {
        // An invalid answer leaves the purchase owned and produces no verify callback.
        answer = "{\"is_valid\":false}";
        BillingService.setPaysPurchases(true);
        launchWithGems();
        ZenSDK.Purchase("gems");
        waitFor(requests, 1);
        // Gives the channel time to handle the reply before asserting that nothing was reported.
        Thread.sleep(200);
        idle();
        assertTrue(ShadowZenSDK.verifies.isEmpty());
        assertEquals(List.of("gems"), channel().getOwnedProducts());

        answer = VALID;
        // Asking for products again finds the still-owned purchase and sends it for verification.
        // This time it passes and the purchase is consumed.
        ZenSDK.RequestProducts(new String[] {"gems"});
        waitFor(ShadowZenSDK.verifies, 1);
        assertResult(ShadowZenSDK.verifies.get(0), 0, "gems");
        assertTrue(channel().getOwnedProducts().isEmpty());
    }

    @Test
    public void iapAdSuccessReportsThePurchaseAndItsConsumeFailsWhenTheStoreHoldsNone() throws Exception
    {
        Robolectric.buildActivity(ForestMania.class).setup();
        idle();
        // Feeds a purchase JSON and signature straight into the channel. The purchase is reported
        // with 0 at once, but the store holds no free_gems, so the verify callback reports 1.
        channel().iapAdSuccess("inapp", "{\"orderId\":\"ad.1\",\"productId\":\"free_gems\",\"purchaseToken\":\"t\"}", "sig");
        idle();

        assertResult(ShadowZenSDK.purchases.get(0), 0, "free_gems");
        waitFor(ShadowZenSDK.verifies, 1);
        assertResult(ShadowZenSDK.verifies.get(0), 1, "free_gems");
        assertTrue(requests.get(0).contains("signature=sig"));
    }
}
