/*
 * A single instance, created on the first getInstance call, that holds one rewarded video adapter;
 * setAdapter replaces any earlier one.
 */
package com.brilano.rewardedvideo;

public class ZenRewardedVideoManager
{
    private static ZenRewardedVideoManager mInstance;

    private ZenRewardedVideoAdapter m_adapter;

    public static ZenRewardedVideoManager getInstance()
    {
        if (mInstance == null) {
            mInstance = new ZenRewardedVideoManager();
        }

        return mInstance;
    }

    public void setAdapter(ZenRewardedVideoAdapter adapter)
    {
        m_adapter = adapter;
    }
}
