/*
 * Adapts AdMob to the shared ad-channel contract by wrapping two managers: one ranks interstitial
 * controllers by priority, the other ranks banner controllers. Callers first insert controllers,
 * each built with a reference to its manager, and can optionally set the interstitial cache
 * strategy. They then drive loading and display through the overridden channel methods, which hand
 * work to the controller the interstitial manager returns or to the banner manager. When no
 * interstitial controller is available, the failure goes to native code through
 * Notify_OnAdFinished and to the interstitial manager under the invalid unit id.
 */
package com.brilano.ad;

import android.app.Activity;
import android.content.Context;

import com.torreno.ad.AdmobBannerViewController;
import com.torreno.ad.AdmobInterstitialViewController;
import com.torreno.ad.ZenInterstitialAdListener;
import com.brilano.types.ADMOB_CACHE_STRATEGY;
import com.brilano.types.ZEN_AD_SHOW_RESULTS;
import com.brilano.zensdk.ZenConstants;
import com.brilano.zensdk.ZenLog;

/**
 * Admob SDK AdChannel manager:
 * 1. admob interstitial ad manager
 * 2. admob banner ad manager
 */

public class ZenAdChannelAdMob extends ZenSDKAdChannel {
    /**
     * This channel's own log tag; inside this class it hides the base class's static TAG.
     */
    private final String TAG = "adchannel_admob";
    /**
     * Both managers are created once in the constructor and never replaced, so every inserted
     * controller and every later call share the same instances.
     */
    private AdMobInterstitialViewManager m_admobInterstitialViewManager;
    private AdMobBannerViewManager m_admobBannerViewManager;

    public ZenAdChannelAdMob() {
        m_admobInterstitialViewManager = new AdMobInterstitialViewManager();
        m_admobBannerViewManager = new AdMobBannerViewManager();
    }

    /**
     * admob: Insert one admob interstitial controller to list
     * @param context: the context for the interstitial
     * @param admobUnitId: AdMob unit id
     * @param delayToNextCache: if load ad failed, when to retry
     * @param tryCacheTimes: retry loading ad times when load ad failed
     * @param priority: priority in the interstitial manager it was added to
     */
    public void insertInterstitialController(Context context,
                                             String admobUnitId,
                                             int delayToNextCache,
                                             int tryCacheTimes,
                                             int priority) {
        // Convenience overload that inserts with bSupportIap set to false.
        insertInterstitialController(context, admobUnitId, delayToNextCache, tryCacheTimes, priority, false);
    }

    public void insertInterstitialController(Context context,
                                             String admobUnitId,
                                             int delayToNextCache,
                                             int tryCacheTimes,
                                             int priority,
                                             boolean bSupportIap) {
        ZenLog.print(TAG, "admob interstitial unit [" + admobUnitId +
                "] (delayToNextCache [" + delayToNextCache + "], tryCacheTimes [" + tryCacheTimes +
                "]) with the priority " + priority + " is inserted.");

        // The controller is given the interstitial manager along with the unit settings, and
        // insertItem then places it under the given priority.
        AdmobInterstitialViewController controller =
                new AdmobInterstitialViewController(context, admobUnitId, delayToNextCache, tryCacheTimes, m_admobInterstitialViewManager, bSupportIap);
        m_admobInterstitialViewManager.insertItem(controller, priority);
    }

    /**
     * admob: Insert one admob banner controller to list
     * @param activity: the activity for the banner
     * @param admobUnitId: AdMob unit id
     * @param priority: priority in the banner manager it was added to
     */
    public void insertBannerController(Activity activity,
                                       String admobUnitId,
                                       int priority) {
        ZenLog.print(TAG, "admob banner unit [" + admobUnitId + "] with the priority " + priority + " is inserted.");
        // Banner controllers are bound to an Activity rather than a Context and take no retry
        // settings.
        AdmobBannerViewController controller = new AdmobBannerViewController(activity, admobUnitId, m_admobBannerViewManager);
        m_admobBannerViewManager.insertItem(controller, priority);
    }

    /**
     * admob: set strategy to cache interstitial ad.
     * @param admobCacheStrategy: int value of an ADMOB_CACHE_STRATEGY
     */
    public void setInterstitialAdCacheStrategy(int admobCacheStrategy) {
        // Converts the raw integer through the enum's own valueOf(int) lookup before passing it to
        // the manager.
        ADMOB_CACHE_STRATEGY strategy = ADMOB_CACHE_STRATEGY.valueOf(admobCacheStrategy);
        m_admobInterstitialViewManager.setStrategy(strategy);
    }

    @Override
    public String getChannelName() {
        return ZenConstants.getAdChannelNameAdmob();
    }

    @Override
    public boolean isAdReady() {
        // Readiness reflects only the controller the manager currently returns; when it returns
        // none, the channel reports not ready.
        AdmobInterstitialViewController adController = m_admobInterstitialViewManager.getController();
        if (adController == null)
            return false;

        return adController.isReady();
    }

    @Override
    public boolean isCrossPromoteSupported() {
        return false;
    }

    @Override
    public void showAd(int iFlag) {
        ZenLog.print(TAG, "showAd with flag (" + iFlag + ")");
        // Unlike showAdWhenReady, a missing controller here is only logged, so no finish result
        // reaches native code.
        AdmobInterstitialViewController controller = m_admobInterstitialViewManager.getController();
        if (controller == null) {
            ZenLog.print(TAG, "goddamnit, you walk on the wrong way. figure it out, please.");
            return;
        }

        controller.showInterstitial(iFlag);
    }

    @Override
    public void showAdWhenReady(int iFlag) {
        ZenLog.print(TAG, "showAdWhenReady with flag (" + iFlag + ")");
        AdmobInterstitialViewController controller = m_admobInterstitialViewManager.getController();
        if (controller == null) {
            // With no controller, the request is first recorded on the manager as a pending show
            // with its flag. Native code then gets ZEN_AD_NOT_READY, and the manager is told the
            // display failed under the invalid unit id.
            m_admobInterstitialViewManager.setHasAdShownWhenReady();
            m_admobInterstitialViewManager.setFlag(iFlag);

            Notify_OnAdFinished(ZenConstants.getAdChannelNameAdmob(), iFlag, ZEN_AD_SHOW_RESULTS.ZEN_AD_NOT_READY);
            m_admobInterstitialViewManager.onAdFailedToDisplay(ZenConstants.getInvalidAdmobUnitId(), iFlag);

            return;
        }

        controller.showInterstitial(iFlag);
    }

    @Override
    public void showCrossPromoteAd(int iFlag) {
        // isCrossPromoteSupported returns false for this channel, so every request fails at once
        // and is reported to both native code and the interstitial listener.
        Notify_OnAdFinished(ZenConstants.getAdChannelNameAdmob(), iFlag, ZEN_AD_SHOW_RESULTS.ZEN_AD_SHOW_FAILED);
        ZenInterstitialAdListener.onShowAdFailed(ZenConstants.getAdChannelNameAdmob(), iFlag);
    }

    @Override
    public void loadAd() {
        // Loading only asks the interstitial manager to cache; banners are not loaded here.
        m_admobInterstitialViewManager.cache();
    }

    @Override
    public void showBannerAd(boolean landscapeBannerAdSupported, boolean portraitBannerAdSupported) {
        m_admobBannerViewManager.showBanner(landscapeBannerAdSupported, portraitBannerAdSupported);
    }

    @Override
    public void hideBannerAd() {
        m_admobBannerViewManager.hideBanner();
    }

    @Override
    public int[] queryBannerAdStateByChannel() {
        // Returns the banner manager's state array as it is.
        return m_admobBannerViewManager.queryBannerAdStateByChannel();
    }

    @Override
    public void onOrientationChanged() {
        m_admobBannerViewManager.onOrientationChanged();
    }

    @Override
    public void onShowAdFailed(int iFlag) {
        // Routed the same way as the no-controller case of showAdWhenReady, using the invalid unit
        // id because no specific unit is named.
        m_admobInterstitialViewManager.onAdFailedToDisplay(ZenConstants.getInvalidAdmobUnitId(), iFlag);
    }
}
