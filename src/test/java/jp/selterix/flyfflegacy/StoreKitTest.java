/*
 * Walks the store commands through ApiClient: StoreKitInit, StoreKitGetProducts and
 * StoreKitPurchase. Purchase reports are POSTed as JSON to a GameServer on a free port and read
 * back with takeRequest. IabHelper.setPaysForTests decides whether the purchase screen ends in a
 * paid purchase; stopServer resets it because it is static and would otherwise carry into later
 * tests. Purchases left owned are seen through getAllPurchases, and one test seeds IabHelper's
 * static s_owned map directly. The tests expect a purchase left owned to be reported as
 * PurchaseExceptionalLog and consumed before a new purchase screen opens.
 */
package jp.selterix.flyfflegacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selterix.api.ApiClient;
import com.selterix.storekit.StoreKit;
import com.selterix.storekit.util.IabHelper;
import com.selterix.storekit.util.Purchase;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class StoreKitTest extends PluginTestCase {

    /**
     * A non-empty publicKey; an empty one makes StoreKitInit throw.
     */
    private static final String kInit = "{\"cmd\":\"StoreKitInit\",\"publicKey\":\"MIIBIjANBgkq\"}";

    private GameServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = GameServer.start(0);
    }

    @After
    public void stopServer() {
        IabHelper.setPaysForTests(false);
        m_server.stop();
    }

    /**
     * developerPayload comes back as logId in both the report and the answer, and as
     * developerPayload inside purchaseData. userAccessToken, serverId and accountHeroId reach the
     * report unchanged.
     */
    private String purchase(String sProductId, String sUrl) {
        return "{\"cmd\":\"StoreKitPurchase\",\"productId\":\"" + sProductId + "\",\"url\":\"" + sUrl + "\","
                + "\"developerPayload\":\"log-77\",\"userAccessToken\":\"uat-1\",\"serverId\":2,\"accountHeroId\":7001}";
    }

    private String serverUrl() {
        return "http://127.0.0.1:" + m_server.getPort() + "/Purchase.ashx";
    }

    private JsonArray allPurchases() {
        final String[] response = new String[1];
        // response[0] is read straight after the call, so this relies on getAllPurchases calling
        // onFinished before it returns; otherwise parsing would get null.
        StoreKit.getInstance().getAllPurchases(new StoreKit.IStoreKitFinishListener() {
            public void onFinished(String sResponse) {
                response[0] = sResponse;
            }
        });
        return JsonParser.parseString(response[0]).getAsJsonObject().getAsJsonArray("purchases");
    }

    private JsonObject reported(String sCmd) throws Exception {
        String sRequest = m_server.takeRequest(10000);
        assertNotNull("the game server got no report", sRequest);
        // The report's JSON body is whatever follows the first space in what takeRequest returns.
        JsonObject report = JsonParser.parseString(sRequest.split(" ", 2)[1]).getAsJsonObject();
        assertEquals(sCmd, report.get("cmd").getAsString());
        return report;
    }

    @Test
    public void purchaseBeforeInitIsNotReady() {
        // Without StoreKitInit the purchase answers 3, and the status stays kStatus_None.
        assertResult(3, request(purchase("gem_100", serverUrl())));
        assertEquals(StoreKit.kStatus_None, StoreKit.getInstance().getStatus());
    }

    @Test
    public void initAndProductsInRequestOrder() {
        try {
            // An empty publicKey makes request itself throw rather than send an answer.
            send("{\"cmd\":\"StoreKitInit\",\"publicKey\":\"\"}");
            fail("an empty publicKey was accepted");
        } catch (RuntimeException expected) {
        }
        assertResult(0, request(kInit));
        assertEquals(StoreKit.kStatus_Ready, StoreKit.getInstance().getStatus());

        // Product ids are separated by slashes. The answer keeps request order, gem_500 before
        // gem_100, and leaves out gem_9999, so three ids asked give two products.
        JsonObject answer = request("{\"cmd\":\"StoreKitGetProducts\",\"products\":\"gem_500/gem_100/gem_9999\"}");
        assertResult(0, answer);
        JsonArray products = answer.getAsJsonArray("products");
        assertEquals(2, products.size());
        assertEquals("gem_500", products.get(0).getAsJsonObject().get("productId").getAsString());
        JsonObject gem100 = products.get(1).getAsJsonObject();
        assertEquals("gem_100", gem100.get("productId").getAsString());
        assertEquals("100 Gems", gem100.get("title").getAsString());
        assertEquals("inapp", gem100.get("type").getAsString());
        assertEquals("¥120", gem100.get("price").getAsString());
        // Micros are the price times one million: ¥120 gives 120000000.
        assertEquals(120000000L, gem100.get("priceAmountMicros").getAsLong());
        assertEquals("JPY", gem100.get("priceCurrencyCode").getAsString());

        try {
            send("{\"cmd\":\"StoreKitGetProducts\",\"products\":\"\"}");
            fail("empty products were accepted");
        } catch (RuntimeException expected) {
        }

        // dispose returns the status to kStatus_None, and a second init brings products back, so
        // init after dispose must keep working.
        StoreKit.getInstance().dispose();
        assertEquals(StoreKit.kStatus_None, StoreKit.getInstance().getStatus());
        assertResult(0, request(kInit));
        assertResult(0, request("{\"cmd\":\"StoreKitGetProducts\",\"products\":\"gem_100\"}"));
    }

    @Test
    public void paidPurchaseIsReportedConsumedAndAnswered() throws Exception {
        assertResult(0, request(kInit));
        // Set after init and before the purchase, so the next purchase screen ends in a paid
        // purchase.
        IabHelper.setPaysForTests(true);

        long lnToken = send(purchase("gem_500", serverUrl()));
        // Even a paid purchase needs its screen answered; RESULT_OK with no data is enough.
        answerScreen(Activity.RESULT_OK, null);
        JsonObject answer = answer(lnToken);

        assertResult(0, answer);
        JsonObject report = reported("Purchase");
        assertEquals("uat-1", report.get("userAccessToken").getAsString());
        assertEquals(1, report.get("storeType").getAsInt());
        assertEquals(2, report.get("serverId").getAsInt());
        assertEquals(7001, report.get("accountHeroId").getAsInt());
        assertEquals("log-77", report.get("logId").getAsString());
        // The report and the answer carry the same purchase data, and the report's signature field
        // equals the answer's dataSignature.
        assertEquals(report.get("purchaseData"), answer.get("purchaseData"));
        assertEquals(report.get("signature"), answer.get("dataSignature"));

        assertEquals("log-77", answer.get("logId").getAsString());
        JsonObject purchaseData = JsonParser.parseString(answer.get("purchaseData").getAsString()).getAsJsonObject();
        assertEquals("gem_500", purchaseData.get("productId").getAsString());
        assertEquals("log-77", purchaseData.get("developerPayload").getAsString());
        assertEquals("gem_500", JsonParser.parseString(answer.get("skuDetails").getAsString()).getAsJsonObject().get("productId").getAsString());
        // Nothing is left owned once the server accepted the report, which shows the purchase was
        // consumed.
        assertEquals(0, allPurchases().size());
    }

    @Test
    public void unpaidUnknownAndUnclaimedPurchases() {
        assertResult(0, request(kInit));

        long lnToken = send(purchase("gem_100", serverUrl()));
        // The plug-in started no screen with request code 1234, so neither handler claims it, and
        // MainActivity would pass it on to super.
        assertFalse(ApiClient.getInstance().onActivityResult(1234, Activity.RESULT_OK, null));
        assertFalse(StoreKit.getInstance().handleActivityResult(1234, Activity.RESULT_OK, null));
        answerScreen(Activity.RESULT_OK, null);
        // Without setPaysForTests, the screen's RESULT_OK yields result 101 and leaves no owned
        // purchase.
        assertResult(101, answer(lnToken));
        assertEquals(0, allPurchases().size());

        // For gem_9999 the answer is 1, and no purchase screen is started.
        assertResult(1, request(purchase("gem_9999", serverUrl())));
        assertNull(shadowOf(m_activity).getNextStartedActivityForResult());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void purchaseLeftOwnedWithoutSignatureIsNotReported() throws Exception {
        // s_owned is static, so anything put here outlives this test; the finally block clears it.
        Field field = IabHelper.class.getDeclaredField("s_owned");
        field.setAccessible(true);
        Map<String, Purchase> owned = (Map<String, Purchase>) field.get(null);
        // This owned purchase carries an empty signature.
        owned.put("gem_100", new Purchase("{\"productId\":\"gem_100\",\"purchaseToken\":\"t-1\"}", ""));
        try {
            assertResult(0, request(kInit));
            // With gem_100 owned but unsigned, the purchase answers 1, and nothing reaches the
            // server within 500 ms.
            assertResult(1, request(purchase("gem_100", serverUrl())));
            assertNull(m_server.takeRequest(500));
        } finally {
            owned.clear();
        }
    }

    @Test
    public void purchaseLeftOwnedIsReportedAndConsumedBeforeTheNextOne() throws Exception {
        int nClosedPort;
        // A port freed at once, so the first purchase report is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            nClosedPort = socket.getLocalPort();
        }
        assertResult(0, request(kInit));
        IabHelper.setPaysForTests(true);

        long lnToken = send(purchase("gem_100", "http://127.0.0.1:" + nClosedPort + "/Purchase.ashx"));
        answerScreen(Activity.RESULT_OK, null);
        JsonObject failed = answer(lnToken);
        // The report fails, so the answer is 1 with the connection error, and the paid purchase
        // stays owned.
        assertResult(1, failed);
        assertTrue(failed.get("errMsg").getAsString().contains("Connection refused"));
        JsonArray owned = allPurchases();
        assertEquals(1, owned.size());

        lnToken = send(purchase("gem_100", serverUrl()));
        // Before any new screen opens, the owned purchase is reported as PurchaseExceptionalLog
        // with the same purchaseData.
        JsonObject exceptional = reported("PurchaseExceptionalLog");
        assertEquals(owned.get(0).getAsJsonObject().get("purchaseData"), exceptional.get("purchaseData"));
        // The screen starts only after that report. Peeking leaves it queued, so answerScreen can
        // still take it.
        idleUntil("the purchase screen", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return shadowOf(m_activity).peekNextStartedActivityForResult() != null;
            }
        });
        // By the time the screen exists, the old purchase has been consumed.
        assertEquals(0, allPurchases().size());
        answerScreen(Activity.RESULT_OK, null);

        // The new purchase then goes the usual way: answered with 0, reported as Purchase, and
        // nothing left owned.
        assertResult(0, answer(lnToken));
        reported("Purchase");
        assertEquals(0, allPurchases().size());
    }
}
