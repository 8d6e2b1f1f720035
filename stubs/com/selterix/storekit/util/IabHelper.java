/*
 * Stand-in for Google Play's in-app billing helper (billing is a service, not rebuilt here). It
 * acts as a small store: a catalog of three products held as data, and the purchases this device
 * owns until they are consumed. The purchase screen answers unpaid, as a user-cancelled purchase,
 * unless a test's own call to setPaysForTests(true) lets it pay.
 */
package com.selterix.storekit.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Every listener here is called before the method returns. The billing sample's IabHelper instead
 * binds to the Play billing service and reports its results later. The public key is also never
 * used to verify a purchase.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public static final String ACTION_PURCHASE = "com.selterix.storekit.util.PURCHASE";
    public static final String EXTRA_SKU = "com.selterix.storekit.util.SKU";

    private static final String kLogTag = "IabHelper";

    /** The store's catalog, as the store describes each product. */
    private static final String[] kCatalog = {
        "{\"productId\":\"gem_100\",\"type\":\"inapp\",\"price\":\"¥120\",\"price_amount_micros\":120000000,\"price_currency_code\":\"JPY\",\"title\":\"100 Gems\"}",
        "{\"productId\":\"gem_500\",\"type\":\"inapp\",\"price\":\"¥480\",\"price_amount_micros\":480000000,\"price_currency_code\":\"JPY\",\"title\":\"500 Gems\"}",
        "{\"productId\":\"gem_1200\",\"type\":\"inapp\",\"price\":\"¥980\",\"price_amount_micros\":980000000,\"price_currency_code\":\"JPY\",\"title\":\"1200 Gems\"}",
    };

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String sPublicKey) {
        m_context = context.getApplicationContext();
        m_sPublicKey = sPublicKey;
    }

    /** Lets the purchase screen take payment. Only tests call this; the store answers unpaid. */
    public static void setPaysForTests(boolean bPays) {
        s_bPays = bPays;
    }

    public void enableDebugLogging(boolean bEnable) {
        m_bDebugLog = bEnable;
    }

    /**
     * Setup always succeeds here, whereas the sample reports a failure when the billing service is
     * unavailable.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        debugLog("Setup for " + m_context.getPackageName() + " with a key of " + m_sPublicKey.length() + " chars.");
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void dispose() {
        debugLog("Disposing.");
        m_pendingListener = null;
    }

    public void queryInventoryAsync(boolean bQuerySkuDetails, QueryInventoryFinishedListener listener) {
        queryInventoryAsync(bQuerySkuDetails, null, listener);
    }

    /**
     * The sample also fetches details for SKUs already owned. Here only catalog entries named in
     * moreSkus are looked up, and none at all when bQuerySkuDetails is false.
     */
    public void queryInventoryAsync(boolean bQuerySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        Map<String, SkuDetails> details = new LinkedHashMap<String, SkuDetails>();
        if (bQuerySkuDetails && moreSkus != null) {
            for (String sSku : moreSkus) {
                SkuDetails product = catalog().get(sSku);
                if (product != null) {
                    details.put(sSku, product);
                }
            }
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
            new Inventory(details, s_owned));
    }

    public void launchPurchaseFlow(Activity activity, String sSku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String sDeveloperPayload) {
        if (!catalog().containsKey(sSku)) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item unavailable: " + sSku), null);
            return;
        }
        if (s_owned.containsKey(sSku)) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned: " + sSku), null);
            return;
        }

        m_nPendingRequestCode = requestCode;
        m_pendingListener = listener;
        m_sPendingSku = sSku;
        m_sPendingPayload = sDeveloperPayload;
        activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, sSku), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (m_pendingListener == null || requestCode != m_nPendingRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = m_pendingListener;
        m_pendingListener = null;

        // The sample gives -1005 only for RESULT_CANCELED. Here any other result code, and every
        // result while s_bPays is false, also ends as a user cancel.
        if (resultCode != Activity.RESULT_OK || !s_bPays) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }

        Purchase purchase;
        try {
            JSONObject o = new JSONObject();
            o.put("orderId", "GPA.STAND-IN." + (++s_nOrderCount));
            o.put("packageName", m_context.getPackageName());
            o.put("productId", m_sPendingSku);
            o.put("purchaseTime", System.currentTimeMillis());
            o.put("purchaseState", 0);
            o.put("developerPayload", m_sPendingPayload);
            o.put("purchaseToken", UUID.randomUUID().toString());
            String sJson = o.toString();
            purchase = new Purchase(sJson, sign(sJson));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }

        s_owned.put(m_sPendingSku, purchase);
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        Purchase owned = s_owned.get(purchase.getSku());
        if (owned == null || !owned.getToken().equals(purchase.getToken())) {
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
            return;
        }

        s_owned.remove(purchase.getSku());
        listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
    }

    private static Map<String, SkuDetails> catalog() {
        if (s_catalog == null) {
            s_catalog = new LinkedHashMap<String, SkuDetails>();
            try {
                for (String sJson : kCatalog) {
                    SkuDetails product = new SkuDetails(sJson);
                    s_catalog.put(product.getSku(), product);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return s_catalog;
    }

    // The store signs with its own key; this stand-in has none and gives a digest of the data.
    private static String sign(String sJson) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(sJson.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void debugLog(String sMsg) {
        if (m_bDebugLog) {
            Log.d(kLogTag, sMsg);
        }
    }

    private static Map<String, SkuDetails> s_catalog = null;
    private static final Map<String, Purchase> s_owned = new LinkedHashMap<String, Purchase>();
    private static boolean s_bPays = false;
    private static int s_nOrderCount = 0;

    private final Context m_context;
    private final String m_sPublicKey;
    private boolean m_bDebugLog = false;

    private int m_nPendingRequestCode = 0;
    private OnIabPurchaseFinishedListener m_pendingListener = null;
    private String m_sPendingSku = null;
    private String m_sPendingPayload = null;
}
