// Stand-in for the Chartboost SDK's Chartboost (ad service): caching a location fills it (or, under
// setNoFill, fails with NO_AD_FOUND) after a post to the main looper; showing a cached location
// dismisses it at once, reported after a post; showing one not cached fails to load. Lifecycle
// calls do nothing.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost
{
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static boolean sNoFill = false;
    private static ChartboostDelegate sDelegate = new ChartboostDelegate() {};
    private static Set<String> sCachedLocations = new HashSet<String>();

    // for tests: every cache request from now on gets no ad (true) or an ad (false)
    public static void setNoFill(boolean noFill)
    {
        sNoFill = noFill;
    }

    // a new session: nothing cached, no delegate yet
    public static void startWithAppId(Activity activity, String appId, String appSignature)
    {
        sCachedLocations.clear();
        sDelegate = new ChartboostDelegate() {};
    }

    public static void setDelegate(ChartboostDelegate delegate)
    {
        sDelegate = delegate;
    }

    public static void cacheInterstitial(final String location)
    {
        final boolean fills = !sNoFill;
        sHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (fills) {
                    sCachedLocations.add(location);
                    sDelegate.didCacheInterstitial(location);
                } else {
                    sDelegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                }
            }
        });
    }

    public static void showInterstitial(final String location)
    {
        final boolean cached = sCachedLocations.remove(location);
        sHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (cached)
                    sDelegate.didDismissInterstitial(location);
                else
                    sDelegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
            }
        });
    }

    public static void onCreate(Activity activity)
    {
    }

    public static void onStart(Activity activity)
    {
    }

    public static void onResume(Activity activity)
    {
    }

    public static void onPause(Activity activity)
    {
    }

    public static void onStop(Activity activity)
    {
    }

    public static void onDestroy(Activity activity)
    {
    }

    /**
     * Always false here; the real Chartboost returns true when the back press closed a showing ad.
     */
    public static boolean onBackPressed()
    {
        return false;
    }
}
