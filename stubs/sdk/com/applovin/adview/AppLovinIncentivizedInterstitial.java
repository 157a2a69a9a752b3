// Stand-in for AppLovin's rewarded video (ad service): a preload does nothing.
package com.applovin.adview;

import android.content.Context;

public class AppLovinIncentivizedInterstitial
{
    public static AppLovinIncentivizedInterstitial create(Context context)
    {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload()
    {
    }
}
