package com.brilano.payment.v1;

/**
 * This class define channel specific config.
 */

public class ZenPaymentChannelConfigGooglePlayV1 extends ZenPaymentChannelConfigV1
{
    /** Google play public key*/
    public String google_public_key;

    /**
     * google_public_key stays null here and must be set before the channel's onCreate uses it.
     */
    public ZenPaymentChannelConfigGooglePlayV1()
    {
        channel_class_name = "com.brilano.payment.v1.ZenPaymentChannelGooglePlayV1";
        type = "google_play";
        selected = false;
    }
}
