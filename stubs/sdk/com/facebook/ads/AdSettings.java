// Stand-in for Facebook Audience Network's AdSettings (ad service): test devices are not kept.
package com.facebook.ads;

public class AdSettings
{
    public static void addTestDevice(String deviceIdHash)
    {
    }
}
