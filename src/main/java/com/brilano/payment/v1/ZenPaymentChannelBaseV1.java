package com.brilano.payment.v1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A payment channel as ZenSDK drives it: built from its config, given the activity's lifecycle,
 * and asked by the game for products and purchases.
 */
public abstract class ZenPaymentChannelBaseV1
{
    protected int m_paymentChannel;

    /**
     * The channel id is stored for the subclass. ZenSDK itself never sets it.
     */
    public void SetPaymentChannel(int paymentChannel)
    {
        m_paymentChannel = paymentChannel;
    }

    /**
     * ZenSDK calls this right after construction and forwards lifecycle calls only once it
     * returns.
     */
    public abstract void init(ZenPaymentChannelConfigV1 config, Activity context, ZenPaymentListenerV1 listener);

    public abstract void onCreate(Bundle savedInstanceState);

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onNewIntent(Intent intent);

    /**
     * ZenSDK gives every result to every channel and ignores what this returns.
     */
    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void requestProducts(String[] skuArray);

    public abstract void purchase(String strSku);
}
