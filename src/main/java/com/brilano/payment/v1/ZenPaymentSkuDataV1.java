/*
 * A product's details as the payment listener passes them to the game, in public fields the
 * constructor fills.
 */
package com.brilano.payment.v1;

public class ZenPaymentSkuDataV1
{
    public String sku;
    public String title;
    public String price;
    public String description;

    public ZenPaymentSkuDataV1(String sku, String title, String price, String description)
    {
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.description = description;
    }
}
