package com.brilano.social;

/**
 * Config of one social adapter; the subclass names the adapter class to build.
 */
public class ZenSocialSDKAdapterConfig
{
    /**
     * Subclasses set this in their constructor.
     */
    public String adapter_class_name;
    public String device_id;
}
