/*
 * Stand-in for Google Play billing's Purchase: an order's original JSON (orderId, productId,
 * developerPayload, purchaseToken) and its signature.
 */
package com.selterix.storekit.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    public Purchase(String sOriginalJson, String sSignature) throws JSONException {
        m_sOriginalJson = sOriginalJson;
        m_sSignature = sSignature;
        JSONObject o = new JSONObject(sOriginalJson);
        m_sSku = o.getString("productId");
        m_sToken = o.getString("purchaseToken");
    }

    public String getOriginalJson() { return m_sOriginalJson; }

    public String getSignature() { return m_sSignature; }

    /**
     * Package-private here, unlike the billing sample's public getSku, so only this package can
     * read it.
     */
    String getSku() { return m_sSku; }

    String getToken() { return m_sToken; }

    private final String m_sOriginalJson;
    private final String m_sSignature;
    private final String m_sSku;
    private final String m_sToken;
}
