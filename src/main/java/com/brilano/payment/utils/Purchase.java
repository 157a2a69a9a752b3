/*
 * Parses a purchase json when built, keeping the raw text and signature next to the order id,
 * product id and purchase token read from it. A missing field becomes an empty string through
 * optString. Text that is not a JSON object makes the constructor throw JSONException.
 */
package com.brilano.payment.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its json and the store's signature of it.
 */
public class Purchase
{
    protected String m_originalJson;
    protected String m_signature;
    protected String m_orderId;
    protected String m_sku;
    protected String m_token;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException
    {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        m_originalJson = jsonPurchaseInfo;
        m_signature = signature;
        m_orderId = json.optString("orderId");
        m_sku = json.optString("productId");
        m_token = json.optString("purchaseToken");
    }

    public String getOrderId() { return m_orderId; }
    public String getSku() { return m_sku; }
    public String getToken() { return m_token; }
    public String getOriginalJson() { return m_originalJson; }
    public String getSignature() { return m_signature; }
}
