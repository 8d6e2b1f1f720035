/*
 * Stand-in for Google Play billing's Inventory: the product details and owned purchases that a
 * query found.
 */
package com.selterix.storekit.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the billing sample's Inventory, this one has no hasPurchase or erasePurchase.
 */
public class Inventory {

    Inventory(Map<String, SkuDetails> skuDetails, Map<String, Purchase> purchases) {
        m_skuDetails = new LinkedHashMap<String, SkuDetails>(skuDetails);
        m_purchases = new LinkedHashMap<String, Purchase>(purchases);
    }

    public SkuDetails getSkuDetails(String sSku) {
        return m_skuDetails.get(sSku);
    }

    public Purchase getPurchase(String sSku) {
        return m_purchases.get(sSku);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(m_purchases.values());
    }

    private final Map<String, SkuDetails> m_skuDetails;
    private final Map<String, Purchase> m_purchases;
}
