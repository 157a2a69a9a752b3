// Stand-in for the Supersonic SDK (rewarded video service): initRewardedVideo fills a video after a
// post to the main looper.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Supersonic
{
    private String m_appKey;
    private boolean m_available = false;

    public void initRewardedVideo(Activity activity, String appKey)
    {
        m_appKey = appKey;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                m_available = true;
            }
        });
    }

    public boolean isRewardedVideoAvailable()
    {
        return m_available;
    }
}
