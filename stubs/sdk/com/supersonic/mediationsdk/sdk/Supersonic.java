// Stand-in for the Supersonic SDK (rewarded video service): initRewardedVideo does nothing.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;

public class Supersonic
{
    public void initRewardedVideo(Activity activity, String appKey)
    {
    }
}
