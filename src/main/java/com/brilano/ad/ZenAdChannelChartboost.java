/*
 * Connects the Chartboost SDK to the shared ad-channel contract for two interstitial locations,
 * "Default" and the cross-promote location, each with its own cache state and start time. A
 * location moves from INITIAL to CACHING when loadAd starts a cache, and to SUCCEEDED when the
 * delegate reports it cached. It goes back to INITIAL after a load failure, or after a shown ad is
 * dismissed, which also starts a new cache. m_flag carries the caller's flag from a show request
 * to the dismissal callback, where success is reported, and m_isShowWhenReady lets a finished
 * cache complete a deferred show.
 */
package com.brilano.ad;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.torreno.ad.ZenInterstitialAdListener;
import com.brilano.types.ZEN_AD_SHOW_RESULTS;
import com.brilano.zensdk.ZenConstants;
import com.brilano.zensdk.ZenLog;

public class ZenAdChannelChartboost extends ZenSDKAdChannel {
    /**
     * Per-location cache progress; only INITIAL lets loadAd start a cache, so repeated loadAd
     * calls while a location is caching or cached do nothing for it.
     */
    private enum AD_CACHE_STATE {
        AD_CACHE_STATE_INITIAL,
        AD_CACHE_STATE_CACHING,
        AD_CACHE_STATE_SUCCEEDED
    }

    private static final String DEBUG_CB_APP_ID = "YOUR_CHARTBOOST_APP_ID";
    private static final String DEBUG_CB_APP_SIG = "YOUR_CHARTBOOST_APP_SIGNATURE";

    /**
     * Flag of the show in progress or pending; the invalid ad flag means there is none, and
     * didDismissInterstitial acts only when it is valid.
     */
    private int m_flag;

    private String m_appId;
    private String m_appSignature;

    /**
     * Set when showAdWhenReady finds Default not cached; the next successful Default cache
     * consumes it.
     */
    private boolean m_isShowWhenReady;
    private AD_CACHE_STATE m_defaultLocationCacheState;
    private AD_CACHE_STATE m_crossPromoteLocationCacheState;
    /**
     * Start of the current cache in System.currentTimeMillis milliseconds, used to work out the
     * load duration and reset to 0 on success.
     */
    private long m_defaultLocationStartCacheTimestamp;
    private long m_crossPromoteLocationStartCacheTimestamp;

    private Activity m_activity;

    public ZenAdChannelChartboost(Activity activity,
                                  String chartboostAppId,
                                  String chartboostAppSignature) {
        m_flag = ZenConstants.getInvalidAdFlag();

        m_appId = null;
        m_appSignature = null;

        m_isShowWhenReady = false;
        m_defaultLocationCacheState = AD_CACHE_STATE.AD_CACHE_STATE_INITIAL;
        m_crossPromoteLocationCacheState = AD_CACHE_STATE.AD_CACHE_STATE_INITIAL;

        m_defaultLocationStartCacheTimestamp = 0;
        m_crossPromoteLocationStartCacheTimestamp = 0;

        m_activity = null;

        m_activity = activity;
        m_appId = chartboostAppId;
        m_appSignature = chartboostAppSignature;
        // Starts the SDK with the given credentials, passes onCreate, installs the listener and
        // then passes onStart, all against the same activity.
        Chartboost.startWithAppId(activity, m_appId, m_appSignature);
        Chartboost.onCreate(activity);
        Chartboost.setDelegate(new ChartboostListener());
        Chartboost.onStart(activity);
    }

    @Override
    public String getChannelName() {
        return ZenConstants.getAdChannelNameChartboost();
    }

    @Override
    public boolean isAdReady() {
        return (m_defaultLocationCacheState == AD_CACHE_STATE.AD_CACHE_STATE_SUCCEEDED);
    }

    @Override
    public boolean isCrossPromoteSupported() {
        return true;
    }

    @Override
    public void showAd(int iFlag) {
        // When Default is not cached this does nothing and reports nothing, so the caller gets no
        // finish result. The flag is stored so that the dismissal callback can report it.
        if (m_defaultLocationCacheState == AD_CACHE_STATE.AD_CACHE_STATE_SUCCEEDED) {
            Chartboost.showInterstitial("Default");
            m_flag = iFlag;
        }
    }

    @Override
    public void showAdWhenReady(int iFlag) {
        m_flag = iFlag;
        if (m_defaultLocationCacheState != AD_CACHE_STATE.AD_CACHE_STATE_SUCCEEDED) {
            // NOT_READY is reported at once even though the ad may still be shown after caching
            // completes. loadAd starts a cache only if Default is INITIAL, and the pending mark
            // makes didCacheInterstitial show the ad.
            Notify_OnAdFinished(ZenConstants.getAdChannelNameChartboost(), iFlag, ZEN_AD_SHOW_RESULTS.ZEN_AD_NOT_READY);
            m_isShowWhenReady = true;
            loadAd();
        } else {
            m_isShowWhenReady = false;
            Chartboost.showInterstitial("Default");
        }
    }

    @Override
    public void showCrossPromoteAd(int iFlag) {
        // Cross-promote uses its own location and state. When it is not cached, the caller gets
        // NOT_READY plus a listener failure, and a cache is started for the next request.
        if (m_crossPromoteLocationCacheState == AD_CACHE_STATE.AD_CACHE_STATE_SUCCEEDED) {
            Chartboost.showInterstitial(ZenConstants.getChartboostCrossPromoteLocation());
            m_flag = iFlag;
        } else {
            Notify_OnAdFinished(ZenConstants.getAdChannelNameChartboost(), iFlag, ZEN_AD_SHOW_RESULTS.ZEN_AD_NOT_READY);
            ZenInterstitialAdListener.onShowAdFailed(ZenConstants.getAdChannelNameChartboost(), iFlag);
            loadAd();
        }
    }

    @Override
    public void loadAd() {
        // The two locations are checked separately, so one call may start zero, one or two caches,
        // and each start is reported to the listener with its location.
        if (m_defaultLocationCacheState == AD_CACHE_STATE.AD_CACHE_STATE_INITIAL) {
            m_defaultLocationCacheState = AD_CACHE_STATE.AD_CACHE_STATE_CACHING;
            m_defaultLocationStartCacheTimestamp = System.currentTimeMillis();
            Chartboost.cacheInterstitial("Default");
            ZenInterstitialAdListener.onTryLoadAd(ZenConstants.getAdChannelNameChartboost(), "Default");
        }
        if (m_crossPromoteLocationCacheState == AD_CACHE_STATE.AD_CACHE_STATE_INITIAL) {
            m_crossPromoteLocationCacheState = AD_CACHE_STATE.AD_CACHE_STATE_CACHING;
            m_crossPromoteLocationStartCacheTimestamp = System.currentTimeMillis();
            Chartboost.cacheInterstitial(ZenConstants.getChartboostCrossPromoteLocation());
            ZenInterstitialAdListener.onTryLoadAd(ZenConstants.getAdChannelNameChartboost(), ZenConstants.getChartboostCrossPromoteLocation());
        }
    }

    @Override
    public void showBannerAd(boolean landscapeBannerAdSupported, boolean portraitBannerAdSupported) {
        // ignore
    }

    @Override
    public void hideBannerAd() {
        // ignore
    }

    @Override
    public int[] queryBannerAdStateByChannel() {
        // ignore
        return null;
    }

    @Override
    public void onOrientationChanged() {
        // ignore
    }

    @Override
    public void onShowAdFailed(int iFlag) {
        // A failed show elsewhere prompts caching of any location that is back in INITIAL.
        loadAd();
    }

    @Override
    public void onStart() {
        // Lifecycle calls are passed to the SDK with the activity stored by the constructor; in
        // the base class these hooks do nothing.
        Chartboost.onStart(m_activity);
    }

    @Override
    public void onResume() {
        Chartboost.onResume(m_activity);
    }

    @Override
    public void onPause() {
        Chartboost.onPause(m_activity);
    }

    @Override
    public void onStop() {
        Chartboost.onStop(m_activity);
    }

    @Override
    public void onDestroy() {
        Chartboost.onDestroy(m_activity);
    }

    @Override
    public void onBackPressed() {
        Chartboost.onBackPressed();
    }

    //
    // ChartBoostDelegate
    //
    public final class ChartboostListener extends ChartboostDelegate {
        @Override
        public void didCacheInterstitial(String location) {
            // TAG here resolves to the base class's static tag, because this class declares none.
            ZenLog.print(TAG, "succeeded in loading interstitial (location:[" + location + "])");
            long endCacheTimestamp = System.currentTimeMillis();
            // Stays -1 when the location matches neither known location. Example: a cache started
            // at 1000 ms that completes at 3500 ms gives 2500.
            int cacheDuration = -1;

            if (location.equals("Default")) {
                m_defaultLocationCacheState = AD_CACHE_STATE.AD_CACHE_STATE_SUCCEEDED;
                cacheDuration = (int)(endCacheTimestamp - m_defaultLocationStartCacheTimestamp);
                m_defaultLocationStartCacheTimestamp = 0;
            } else if (location.equals(ZenConstants.getChartboostCrossPromoteLocation())) {
                m_crossPromoteLocationCacheState = AD_CACHE_STATE.AD_CACHE_STATE_SUCCEEDED;
                cacheDuration = (int)(endCacheTimestamp - m_crossPromoteLocationStartCacheTimestamp);
                m_crossPromoteLocationStartCacheTimestamp = 0;
            }

            ZenInterstitialAdListener.onLoadAdSucceeded(ZenConstants.getAdChannelNameChartboost(), location, cacheDuration);
            // Only a Default cache completes a deferred show. The native CanShowAdImmediately
            // check decides whether to show now; if not, the deferred show is reported as failed
            // and the flag is cleared, so a later dismissal reports nothing.
            if (location.equals("Default") && m_isShowWhenReady) {
                m_isShowWhenReady = false;
                if (!ZenAdManager.CanShowAdImmediately()) {
                    Notify_OnAdFinished(ZenConstants.getAdChannelNameChartboost(), m_flag, ZEN_AD_SHOW_RESULTS.ZEN_AD_SHOW_FAILED);
                    ZenInterstitialAdListener.onShowAdFailed(ZenConstants.getAdChannelNameChartboost(), m_flag);

                    m_flag = ZenConstants.getInvalidAdFlag();
                } else {
                    Chartboost.showInterstitial("Default");
                }
            }
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            ZenLog.print(TAG, "failed to load interstitial (location:[" + location + "], error:[" + error.toString() + "])");

            ZenInterstitialAdListener.onLoadAdFailed(ZenConstants.getAdChannelNameChartboost(), location, error.toString());

            // Going back to INITIAL lets the next loadAd retry this location; no retry is
            // scheduled here.
            if (location.equals("Default")) {
                m_defaultLocationCacheState = AD_CACHE_STATE.AD_CACHE_STATE_INITIAL;
            } else if (location.equals(ZenConstants.getChartboostCrossPromoteLocation())) {
                m_crossPromoteLocationCacheState = AD_CACHE_STATE.AD_CACHE_STATE_INITIAL;
            }
        }

        @Override
        public void didDismissInterstitial(String location) {
            // A dismissal without a valid flag is ignored completely, including the state reset
            // and the new cache.
            if (m_flag != ZenConstants.getInvalidAdFlag()) {
                ZenInterstitialAdListener.onShowAdSucceeded(ZenConstants.getAdChannelNameChartboost(), m_flag, location, null);
                Notify_OnAdFinished(ZenConstants.getAdChannelNameChartboost(), m_flag, ZEN_AD_SHOW_RESULTS.ZEN_AD_SHOW_SUCCEED);

                m_flag = ZenConstants.getInvalidAdFlag();

                // The dismissed location is reset to INITIAL before loadAd so that loadAd caches
                // it again; the other location is cached only if it is also INITIAL.
                if (location.equals("Default")) {
                    m_defaultLocationCacheState = AD_CACHE_STATE.AD_CACHE_STATE_INITIAL;
                } else if (location.equals(ZenConstants.getChartboostCrossPromoteLocation())) {
                    m_crossPromoteLocationCacheState = AD_CACHE_STATE.AD_CACHE_STATE_INITIAL;
                }
                
                loadAd();
            }
        }
    }
}
