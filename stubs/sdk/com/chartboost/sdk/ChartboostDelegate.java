// Stand-in for the Chartboost SDK's ChartboostDelegate (ad service): the cache, load-failure and
// dismiss events of an interstitial location.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public abstract class ChartboostDelegate
{
    public void didCacheInterstitial(String location)
    {
    }

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
    {
    }

    public void didDismissInterstitial(String location)
    {
    }
}
