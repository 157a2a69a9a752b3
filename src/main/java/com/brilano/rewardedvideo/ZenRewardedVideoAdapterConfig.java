/*
 * Carries the app key a rewarded video adapter starts with.
 */
package com.brilano.rewardedvideo;

public class ZenRewardedVideoAdapterConfig
{
    public String appKey;
}
