package com.torreno.ad;

import android.content.Context;

import com.brilano.ad.AdMobInterstitialViewManager;
import com.brilano.ad.ZenAdManager;
import com.brilano.ad.ZenSDKAdChannel;
import com.brilano.types.ZEN_AD_SHOW_RESULTS;
import com.brilano.zensdk.ZenConstants;
import com.brilano.zensdk.ZenLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * One AdMob interstitial unit: initial -> loading (cacheInterstitial) -> ready (loaded) -> initial
 * (closed after a show, or the load failed). Each state is set before the manager is told, so the
 * cache strategies see it.
 */
public class AdmobInterstitialViewController
{
    private static final String TAG = "adchannel_admob";

    private static final int STATE_INITIAL = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_READY = 2;

    private Context m_context;
    private String m_admobUnitId;
    private int m_delayToNextCache;
    private int m_tryCacheTimes;
    /**
     * Loads used since the last reset; the manager compares this with getTryCacheTimes().
     */
    private int m_currentTryCacheTimes = 0;
    private AdMobInterstitialViewManager m_manager;

    private int m_state = STATE_INITIAL;
    private InterstitialAd m_interstitialAd = null;
    private long m_startCacheTimestamp = 0;
    // the flag of the show in progress, reported when the ad closes
    private int m_flag = ZenConstants.getInvalidAdFlag();

    /**
     * @param delayToNextCache: seconds before a failed unit is loaded again
     * @param tryCacheTimes: how many loads a failed unit is given
     * @param supportIap: in-app purchase ads; this build shows none, so it changes nothing
     */
    public AdmobInterstitialViewController(Context context,
                                           String admobUnitId,
                                           int delayToNextCache,
                                           int tryCacheTimes,
                                           AdMobInterstitialViewManager manager,
                                           boolean supportIap)
    {
        m_context = context;
        m_admobUnitId = admobUnitId;
        m_delayToNextCache = delayToNextCache;
        m_tryCacheTimes = tryCacheTimes;
        m_manager = manager;
    }

    public String getAdmobUnitId()
    {
        return m_admobUnitId;
    }

    public boolean isInStateInitial()
    {
        return m_state == STATE_INITIAL;
    }

    public boolean isInStateLoading()
    {
        return m_state == STATE_LOADING;
    }

    public boolean isReady()
    {
        return m_state == STATE_READY;
    }

    public int getDelayToNextCache()
    {
        return m_delayToNextCache;
    }

    public int getTryCacheTimes()
    {
        return m_tryCacheTimes;
    }

    public int getCurrentTryCacheTimes()
    {
        return m_currentTryCacheTimes;
    }

    public void increaseCurrentTryCacheTimes()
    {
        ++m_currentTryCacheTimes;
    }

    public void resetCurrentTryCacheTimes()
    {
        m_currentTryCacheTimes = 0;
    }

    /* ------------------------------------------------------------------------------- */

    public void cacheInterstitial()
    {
        // Set before loading starts, so a strategy that checks the state does not start a second
        // load for this unit.
        m_state = STATE_LOADING;
        // Start of the load; onAdLoaded reports the time taken in milliseconds. For example, a
        // load started at 1000 that ends at 1850 reports 850.
        m_startCacheTimestamp = System.currentTimeMillis();

        // an interstitial is shown once, so every load gets a new one
        m_interstitialAd = new InterstitialAd(m_context);
        m_interstitialAd.setAdUnitId(m_admobUnitId);
        m_interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                ZenLog.print(TAG, "admob interstitial unit [" + m_admobUnitId + "] is loaded.");
                // READY must be set before serveShowWhenReady, because showInterstitial shows only
                // a ready unit.
                m_state = STATE_READY;
                m_manager.onCacheSucceeded(m_admobUnitId, (int) (System.currentTimeMillis() - m_startCacheTimestamp));

                serveShowWhenReady();
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                ZenLog.print(TAG, "admob interstitial unit [" + m_admobUnitId + "] failed to load (error code " + errorCode + ").");
                // Back to initial before onCacheFailed, so a strategy can load this unit again
                // from inside that call.
                m_state = STATE_INITIAL;
                m_manager.onCacheFailed(m_admobUnitId, "error code " + errorCode);
            }

            @Override
            public void onAdClosed()
            {
                m_state = STATE_INITIAL;
                // The flag is taken and cleared before the manager is told, so a show started from
                // that call keeps its own flag.
                int flag = m_flag;
                m_flag = ZenConstants.getInvalidAdFlag();
                m_manager.onAdDisplayed(m_admobUnitId, flag);
            }
        });

        // The manager learns of the load before it starts, so the start is reported before any
        // result.
        m_manager.onCacheStarted(m_admobUnitId);
        m_interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showInterstitial(int flag)
    {
        // Only a loaded unit is shown; otherwise the failure is reported at once, with the
        // caller's flag.
        if (isReady()) {
            ZenLog.print(TAG, "admob interstitial unit [" + m_admobUnitId + "] is shown with flag (" + flag + ").");
            // Stored before show(), because onAdClosed reports this flag when the ad closes.
            m_flag = flag;
            m_interstitialAd.show();
        } else {
            m_manager.onAdFailedToDisplay(m_admobUnitId, flag);
        }
    }

    // A show asked for while nothing was ready (ZenAdChannelAdMob.showAdWhenReady) is served by the
    // first unit that loads, once; if the game does not allow a show now, it is reported failed.
    private void serveShowWhenReady()
    {
        if (!m_manager.getHasAdShownWhenReady())
            return;

        int flag = m_manager.getFlag();
        // Cleared before the show, so the request is served only once, even if this show fails.
        m_manager.unsetHasAdShownWhenReady();
        m_manager.unsetFlag();

        if (ZenAdManager.CanShowAdImmediately()) {
            showInterstitial(flag);
        } else {
            ZenSDKAdChannel.Notify_OnAdFinished(ZenConstants.getAdChannelNameAdmob(), flag, ZEN_AD_SHOW_RESULTS.ZEN_AD_SHOW_FAILED);
            ZenInterstitialAdListener.onShowAdFailed(ZenConstants.getAdChannelNameAdmob(), flag);
        }
    }
}
