/*
 * What a payment channel reports of a purchase: its order id and sku.
 */
package com.brilano.payment.v1;

public interface ZenPaymentPurchaseDataV1
{
    public String getOrderId();

    public String getSku();
}
