/*
 * Starts Supersonic's rewarded video with the app key from its config and the given activity,
 * using the shared instance from SupersonicFactory. Only initialization happens here, and that
 * instance is kept in m_supersonic.
 */
package com.brilano.rewardedvideo;

import android.app.Activity;

import com.brilano.zensdk.ZenLog;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

public class SupersonicRewardedVideo implements ZenRewardedVideoAdapter
{
    private static String TAG = "rewardedvideo";

    private Supersonic m_supersonic;

    @Override
    public void init(ZenRewardedVideoAdapterConfig config, Activity activity)
    {
        ZenLog.print(TAG, "supersonic rewarded video starts with app key " + config.appKey);
        m_supersonic = SupersonicFactory.getInstance();
        m_supersonic.initRewardedVideo(activity, config.appKey);
    }
}
