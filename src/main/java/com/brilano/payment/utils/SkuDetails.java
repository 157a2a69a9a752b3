/*
 * Reads a product's id, title, price and description from the store's json when built. A missing
 * field becomes an empty string, the price stays as a string, and text that is not a JSON object
 * throws JSONException.
 */
package com.brilano.payment.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store describes it.
 */
public class SkuDetails
{
    protected String m_sku;
    protected String m_title;
    protected String m_price;
    protected String m_description;

    public SkuDetails(String jsonSkuDetails) throws JSONException
    {
        JSONObject json = new JSONObject(jsonSkuDetails);
        m_sku = json.optString("productId");
        m_title = json.optString("title");
        m_price = json.optString("price");
        m_description = json.optString("description");
    }

    public String getSku() { return m_sku; }
    public String getTitle() { return m_title; }
    public String getPrice() { return m_price; }
    public String getDescription() { return m_description; }
}
