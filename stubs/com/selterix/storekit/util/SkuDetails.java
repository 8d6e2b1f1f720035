/*
 * Stand-in for Google Play billing's SkuDetails: a product of the store's catalog, read from its
 * JSON.
 */
package com.selterix.storekit.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    public SkuDetails(String sJson) throws JSONException {
        m_sJson = sJson;
        JSONObject o = new JSONObject(sJson);
        // A missing key throws JSONException in this stub, while Play billing's SkuDetails reads
        // these fields with optString and optLong, giving empty text or zero.
        m_sSku = o.getString("productId");
        m_sType = o.getString("type");
        m_sPrice = o.getString("price");
        m_lnPriceAmountMicros = o.getLong("price_amount_micros");
        m_sPriceCurrencyCode = o.getString("price_currency_code");
        m_sTitle = o.getString("title");
    }

    public String getSku() { return m_sSku; }

    public String getType() { return m_sType; }

    public String getPrice() { return m_sPrice; }

    public long getPriceAmountMicros() { return m_lnPriceAmountMicros; }

    public String getPriceCurrencyCode() { return m_sPriceCurrencyCode; }

    public String getTitle() { return m_sTitle; }

    public String toJsonString() { return m_sJson; }

    @Override
    public String toString() {
        return "SkuDetails:" + m_sJson;
    }

    private final String m_sJson;
    private final String m_sSku;
    private final String m_sType;
    private final String m_sPrice;
    private final long m_lnPriceAmountMicros;
    private final String m_sPriceCurrencyCode;
    private final String m_sTitle;
}
