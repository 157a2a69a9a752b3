/*
 * Keeps a process-wide registry of ad channels keyed by channel name, created lazily through
 * getInstance. Registration tells native code about each new channel, with its weight and
 * cross-promote support. After that, the manager passes load, orientation, failure and Activity
 * lifecycle calls on to every registered channel, and can pick a channel whose ad is already
 * ready. CanShowAdImmediately is a native query that channels use when a deferred ad finishes
 * caching.
 */
package com.brilano.ad;

import com.brilano.zensdk.ZenLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Ad manager:
 * 1. insert/get ad channel
 * 2. get first ready ad channel
 * 3. load ad in all channels
 */
public class ZenAdManager {
    private static String TAG = "admanager";
    /**
     * Keyed by getChannelName; the first channel registered under a name stays, and later ones
     * with that name are rejected.
     */
    private Map<String, ZenSDKAdChannel> m_adChannels;
    private static ZenAdManager mInstance;

    private ZenAdManager() {
        m_adChannels = new HashMap<String, ZenSDKAdChannel>();
    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static ZenAdManager getInstance() {
        if (mInstance == null) {
            mInstance = new ZenAdManager();
        }

        return mInstance;
    }

    /**
     * When one ad channel needs to be used, use this interface to register.
     * @param adChannel: one new ad channel (ad channels inheriting from ZenSDKAdChannel)
     * @param iWeight: weight/priority of new ad channel
     */
    public void registerAdChannel(ZenSDKAdChannel adChannel, int iWeight) {
        String adChannelName = adChannel.getChannelName();

        ZenLog.print(TAG, "register ad channel \"" + adChannelName + "\".");

        // A duplicate name is only logged; native code is not told and the weight is dropped.
        if(m_adChannels.containsKey(adChannelName)) {
            ZenLog.print(TAG, "failed to register ad channel \"" + adChannelName + "\", 'cause there has already exist one with such name");
        } else {
            m_adChannels.put(adChannel.getChannelName(), adChannel);

            // The weight goes only to native code; the Java side neither stores it nor uses it
            // when choosing a channel.
            OnRegisterAdChannel(adChannel.getChannelName(), iWeight, adChannel.isCrossPromoteSupported());
        }
    }

    private static native void OnRegisterAdChannel(final String channelName,
                                                   final int weight,
                                                   final boolean crossPromoteSupported);

    /**
     * Get one ad channel by channel name
     * @param adChannel
     * @return sdk ad channel of the channel
     */
    public ZenSDKAdChannel getAdChannel(String adChannel) {
        // An unknown name is logged and returns null, so callers must check the result.
        if (!m_adChannels.containsKey(adChannel)) {
            ZenLog.print(TAG, "ad channel \"" + adChannel + "\" does not exist!");
            return null;
        }

        return m_adChannels.get(adChannel);
    }

    /**
     * Get one ad channel according to its ad readiness
     */
    public ZenSDKAdChannel trySelectAdReadyChannel() {
        ZenSDKAdChannel retChannel = null;

        // HashMap iteration order is unspecified, so when several channels are ready the one
        // returned depends on neither weight nor registration order; null means none is ready.
        for (ZenSDKAdChannel adChannel : m_adChannels.values()) {
            if (adChannel != null) {
                boolean isAdReady = adChannel.isAdReady();
                if (isAdReady) {
                    retChannel = adChannel;
                    break;
                }
            }
        }

        return retChannel;
    }

    public static native boolean CanShowAdImmediately();

    /**
     * Load ads from all ad channels
     */
    public void loadAdInAllChannels() {
        for (Map.Entry<String, ZenSDKAdChannel> entry : m_adChannels.entrySet()) {
            ZenLog.print(TAG, "load ad in channel \"" + entry.getKey() + "\"");
            // Null entries are logged and skipped so that the remaining channels still load.
            if(entry.getValue() == null) {
                ZenLog.print(TAG, "failed to load ad in channel \"" + entry.getKey() + "\"");
                continue;
            }

            entry.getValue().loadAd();
        }
    }

    public void onOrientationChanged() {
        for (Map.Entry<String, ZenSDKAdChannel> entry : m_adChannels.entrySet()) {
            ZenLog.print(TAG, "change orientation in channel \"" + entry.getKey() + "\"");
            if(entry.getValue() == null) {
                ZenLog.print(TAG, "failed to change orientation in channel \"" + entry.getKey() + "\"");
                continue;
            }

            entry.getValue().onOrientationChanged();
        }
    }

    public void informChannelShowAdFailed(int flag) {
        for (ZenSDKAdChannel adChannel : m_adChannels.values()) {
            if (adChannel == null)
                continue;

            // Only channels that are not ready are told; ready channels keep their cached ad.
            // AdMob passes this to its interstitial manager, and Chartboost starts caching.
            boolean isAdReady = adChannel.isAdReady();
            if (isAdReady == false)
                adChannel.onShowAdFailed(flag);
        }
    }

    public void onStart() {
        // Lifecycle methods go to each non-null channel; channels that don't override them inherit
        // hooks that do nothing.
        for (ZenSDKAdChannel adChannel : m_adChannels.values()) {
            if (adChannel != null) {
                adChannel.onStart();
            }
        }
    }

    public void onResume() {
        for (ZenSDKAdChannel adChannel : m_adChannels.values()) {
            if (adChannel != null) {
                adChannel.onResume();
            }
        }
    }

    public void onPause() {
        for (ZenSDKAdChannel adChannel : m_adChannels.values()) {
            if (adChannel != null) {
                adChannel.onPause();
            }
        }
    }

    public void onStop() {
        for (ZenSDKAdChannel adChannel : m_adChannels.values()) {
            if (adChannel != null) {
                adChannel.onStop();
            }
        }
    }

    public void onDestroy() {
        for (ZenSDKAdChannel adChannel : m_adChannels.values()) {
            if (adChannel != null) {
                adChannel.onDestroy();
            }
        }
    }

    public void onBackPressed() {
        for (ZenSDKAdChannel adChannel : m_adChannels.values()) {
            if (adChannel != null) {
                adChannel.onBackPressed();
            }
        }
    }
}
