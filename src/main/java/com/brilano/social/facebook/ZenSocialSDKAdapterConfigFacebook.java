package com.brilano.social.facebook;

import com.brilano.social.ZenSocialSDKAdapterConfig;

/**
 * Config of the Facebook adapter: names the adapter class the app builds from it.
 */
public class ZenSocialSDKAdapterConfigFacebook extends ZenSocialSDKAdapterConfig
{
    public ZenSocialSDKAdapterConfigFacebook()
    {
        // The class is looked up by this exact name, so it must match.
        adapter_class_name = "com.brilano.social.facebook.ZenSocialSDKFacebook";
    }
}
