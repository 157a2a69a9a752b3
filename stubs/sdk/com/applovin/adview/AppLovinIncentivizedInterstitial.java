// Stand-in for AppLovin's rewarded video (ad service): a preload fills after a post to the main
// looper.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinIncentivizedInterstitial
{
    private boolean m_ready = false;

    public static AppLovinIncentivizedInterstitial create(Context context)
    {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                m_ready = true;
            }
        });
    }

    public boolean isAdReadyToDisplay()
    {
        return m_ready;
    }
}
