/*
 * Starts loading every unit still in its initial state, and retries a unit whose load failed after
 * that unit's own delay, up to that unit's own try count. A success clears the unit's try counter.
 * A display or failed display clears the counters of initial or loading units and then loads the
 * initial ones again. Counters, limits and delays are kept on each controller.
 */
package com.brilano.ad;

import com.torreno.ad.AdmobInterstitialViewController;
import com.brilano.zensdk.ZenLog;
import com.brilano.zensdk.ZenSDK;

class AdmobCacheAsyncWithConfigStrategy extends AdmobCacheStrategy
{
	public AdmobCacheAsyncWithConfigStrategy (AdMobInterstitialViewManager admobInterstitialViewManager)
	{
        super (admobInterstitialViewManager);
	}
	
	@Override
	public void cache ()
	{
		m_admobInterstitialViewManager.visitInitialData (m_dataItemCacher);
	}
	
	@Override
	public void onAdFailedToDisplay (String admobUnitId)
	{
        // Resetting first gives every unit that is about to load, or is already loading, a full
        // try budget again.
        resetConfigOfInitialOrLoadingAdmobUnits ();

		cache ();
	}
	
	@Override
	public void onAdDisplayed (String admobUnitId)
	{
        resetConfigOfInitialOrLoadingAdmobUnits ();

		cache ();
	}
	
	@Override
	public void onCacheSucceeded (String admobUnitId)
	{
        m_admobInterstitialViewManager.visitDataItem(admobUnitId, new AdMobInterstitialViewManager.DataItemVisitor()
        {
            @Override
            public void visitDataItem(AdmobInterstitialViewItem item)
            {
                AdmobInterstitialViewController controller = item.getController();

                controller.resetCurrentTryCacheTimes ();
            }
        });
	}
	
	@Override
	public void onCacheFailed (String admobUnitId)
	{
        m_admobInterstitialViewManager.visitDataItem(admobUnitId, new AdMobInterstitialViewManager.DataItemVisitor()
        {
            @Override
            public void visitDataItem(AdmobInterstitialViewItem item)
            {
                AdmobInterstitialViewController controller = item.getController();

                // increase the current times of trying to cache ad
                controller.increaseCurrentTryCacheTimes();

                // ---
                String theAdmobUnitId = controller.getAdmobUnitId();

                // Example: with a limit of 3 and a counter starting at 0, the first two failures
                // give 1 and 2 and schedule a retry. The third gives 3 and no retry follows until
                // a success or display resets the counter.
                int currentTryCacheTimes = controller.getCurrentTryCacheTimes();
                int tryCacheTimes = controller.getTryCacheTimes();

                ZenLog.print(TAG, "[" + theAdmobUnitId + "] the maximum times of trying to cache ad is " + tryCacheTimes
                        + ", and the current times of trying to cache ad is " + currentTryCacheTimes + ".");

                // only try to cache ad specific times of times
                if (currentTryCacheTimes < tryCacheTimes) {
                    Runnable cacheAd = new Runnable() {
                        @Override
                        public void run()
                        {
                            m_dataItemCacher.visitDataItem(item);
                        }
                    };

                    // cache ad again after a certain time
                    int delayToNextCache = controller.getDelayToNextCache();
                    // The delay is in seconds, so 5 becomes 5000 ms. The retry goes through
                    // m_dataItemCacher, which loads only if the unit is still initial when the
                    // timer fires.
                    ZenSDK.AsyncRunOnUiThreadDelayed(cacheAd, delayToNextCache * 1000L);

                    ZenLog.print(TAG, "the admob unit [" + theAdmobUnitId + "] will be cached in " + delayToNextCache + " seconds.");
                }
            }
        });
	}

    private void resetConfigOfInitialOrLoadingAdmobUnits ()
    {
        m_admobInterstitialViewManager.visitInitialOrLoadingData(new AdMobInterstitialViewManager.DataItemVisitor()
        {
            @Override
            public void visitDataItem(AdmobInterstitialViewItem item)
            {
                AdmobInterstitialViewController controller = item.getController();

                controller.resetCurrentTryCacheTimes ();
            }
        });
    }
}
