/*
 * Defines the contract each ad network channel implements: readiness, interstitial, cross-promote
 * and banner display, loading, orientation and failure handling. The Activity lifecycle hooks do
 * nothing unless a channel overrides them. Notify_OnAdFinished is the shared path by which
 * channels report a show outcome to native code on the GL thread.
 */
package com.brilano.ad;

import com.brilano.types.ZEN_AD_SHOW_RESULTS;
import com.brilano.zensdk.ZenSDK;

public abstract class ZenSDKAdChannel {
    /**
     * Public static log tag used by subclasses that don't declare their own.
     */
    public static String TAG = "adchannel";

    public abstract String getChannelName();

    public abstract boolean isAdReady();

    public abstract boolean isCrossPromoteSupported();

    public abstract void showAd(int iFlag);

    public abstract void showAdWhenReady(int iFlag);

    public abstract void showCrossPromoteAd(int iFlag);

    public abstract void loadAd();

    public abstract void showBannerAd(boolean landscapeBannerAdSupported,
                               boolean portraitBannerAdSupported);

    public abstract void hideBannerAd();

    public abstract int[] queryBannerAdStateByChannel();

    public abstract void onOrientationChanged();

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestroy() {}

    public void onBackPressed() {}

    public abstract void onShowAdFailed(int iFlag);

    public static void Notify_OnAdFinished(final String channelName,
                                           final int flag,
                                           final ZEN_AD_SHOW_RESULTS result) {
        // Posting to the GL thread makes the native call on that thread rather than the caller's;
        // the enum result becomes its int value only when the runnable runs.
        ZenSDK.AsyncRunOnGLThread(new Runnable() {
            @Override
            public void run() {
                onAdFinished(channelName, flag, result.value());
            }
        });
    }

    // Kept private; Notify_OnAdFinished runs it on the GL thread.
    private static native void onAdFinished(final String channelName,
                                            final int flag,
                                            final int result);
}
