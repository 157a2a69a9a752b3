/*
 * Passes interstitial events from Java ad channels to native game callbacks. Each public method
 * captures its arguments in final locals and posts a Runnable through ZenSDK.AsyncRunOnGLThread,
 * and that Runnable calls the matching private native method. Callers get nothing back, and
 * nothing here checks whether the game received the report.
 */
package com.torreno.ad;

import com.brilano.zensdk.ZenSDK;

/**
 * Tells the game of interstitial events in every ad channel; each report runs on the GL thread,
 * so it reaches the game after the call returns.
 */
public class ZenInterstitialAdListener
{
    /**
     * unitIdsLoaded is captured as a reference, not copied, so any change the caller makes before
     * the task runs is what the game sees.
     */
    public static void onShowAdSucceeded(final String channelName, final int flag, final String unitId, final int[] unitIdsLoaded)
    {
        ZenSDK.AsyncRunOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                nativeOnShowAdSucceeded(channelName, flag, unitId, unitIdsLoaded);
            }
        });
    }

    /**
     * Reports that a unit is about to be asked to load; tests record this as "try".
     */
    public static void onTryLoadAd(final String channelName, final String unitId)
    {
        ZenSDK.AsyncRunOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                nativeOnTryLoadAd(channelName, unitId);
            }
        });
    }

    /**
     * loadTime is whatever the caller measured; the AdMob interstitial controller passes the
     * milliseconds since its load began.
     */
    public static void onLoadAdSucceeded(final String channelName, final String unitId, final int loadTime)
    {
        ZenSDK.AsyncRunOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                nativeOnLoadAdSucceeded(channelName, unitId, loadTime);
            }
        });
    }

    /**
     * reason is free text, e.g. "error code 3" from the AdMob controller.
     */
    public static void onLoadAdFailed(final String channelName, final String unitId, final String reason)
    {
        ZenSDK.AsyncRunOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                nativeOnLoadAdFailed(channelName, unitId, reason);
            }
        });
    }

    /**
     * Unlike the success report, this carries no unit id, only the channel and flag.
     */
    public static void onShowAdFailed(final String channelName, final int flag)
    {
        ZenSDK.AsyncRunOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                nativeOnShowAdFailed(channelName, flag);
            }
        });
    }

    /**
     * Declared native: the bodies come from the loaded native library, so these signatures and
     * their argument order must match it.
     */
    private static native void nativeOnShowAdSucceeded(String channelName, int flag, String unitId, int[] unitIdsLoaded);

    private static native void nativeOnTryLoadAd(String channelName, String unitId);

    private static native void nativeOnLoadAdSucceeded(String channelName, String unitId, int loadTime);

    private static native void nativeOnLoadAdFailed(String channelName, String unitId, String reason);

    private static native void nativeOnShowAdFailed(String channelName, int flag);
}
