package com.brilano.rewardedvideo;

import android.app.Activity;

/**
 * A rewarded video SDK as the game starts it.
 */
public interface ZenRewardedVideoAdapter
{
    /**
     * Its config carries only an app key.
     */
    public void init(ZenRewardedVideoAdapterConfig config, Activity activity);
}
