/*
 * Collects what queryInventory reads: purchases in the order they were added, and details keyed by
 * sku, where a later entry for the same sku replaces an earlier one. The getters return the stored
 * map and list themselves, not copies.
 */
package com.brilano.payment.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What an inventory query found: product details by sku, and the owned purchases.
 */
public class Inventory
{
    protected Map<String, SkuDetails> m_skuMap = new HashMap<String, SkuDetails>();
    protected List<Purchase> m_purchases = new ArrayList<Purchase>();

    public Map<String, SkuDetails> getAllSkuDetails()
    {
        return m_skuMap;
    }

    public List<Purchase> getAllPurchases()
    {
        return m_purchases;
    }

    void addSkuDetails(SkuDetails details)
    {
        m_skuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase)
    {
        m_purchases.add(purchase);
    }
}
