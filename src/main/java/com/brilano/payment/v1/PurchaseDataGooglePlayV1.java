/*
 * Wraps a billing purchase as plain order-id and SKU strings; a null purchase leaves both null,
 * and the SKU can be overwritten afterwards.
 */
package com.brilano.payment.v1;

import com.brilano.payment.utils.Purchase;

public class PurchaseDataGooglePlayV1 implements ZenPaymentPurchaseDataV1
{
    protected String m_orderId;
    protected String m_sku;

    public PurchaseDataGooglePlayV1(Purchase info){
        if(info!=null) m_orderId = info.getOrderId();
        if(info!=null) m_sku = info.getSku();
    }

    public String getOrderId(){ return m_orderId; }
    public String getSku(){ return m_sku; }

    public void setSku(String sku){ m_sku = sku; }
}
