package com.brilano.payment.v1;

import java.util.Map;

/**
 * Results of a payment channel; code 0 is success.
 */
public interface ZenPaymentListenerV1
{
    /**
     * ZenSDK's implementation moves each call to the GL thread before passing it to native code.
     */
    public void onReceiveProducts(int code, Map<String, ZenPaymentSkuDataV1> products, String msg);

    public void onPurchaseFinished(int code, ZenPaymentPurchaseDataV1 purchase, String msg);

    public void onVerifyFinished(int code, ZenPaymentPurchaseDataV1 purchase, String msg);
}
