package com.brilano.payment.v1;

/**
 * Config of one payment channel; the subclass names the channel class to build.
 */
public class ZenPaymentChannelConfigV1
{
    /**
     * This must name a public ZenPaymentChannelBaseV1 subclass with a no-argument constructor.
     */
    public String channel_class_name;
    public String type;
    public boolean selected;
    public String device_id;
    public String verify_url;
}
