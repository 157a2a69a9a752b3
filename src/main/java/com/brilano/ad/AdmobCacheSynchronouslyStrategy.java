/*
 * Starts loading only the top-priority unit, on a cache call and again after each display. After a
 * failed load, it hands the next unit in wrap-around order to the cacher, which loads it only if
 * it is initial.
 */
package com.brilano.ad;

class AdmobCacheSynchronouslyStrategy extends AdmobCacheStrategy {
    public AdmobCacheSynchronouslyStrategy(AdMobInterstitialViewManager admobInterstitialViewManager)
    {
        super(admobInterstitialViewManager);
    }

    @Override
    public void cache()
    {
        int index = 0;
        m_admobInterstitialViewManager.visitDataItem (index, m_dataItemCacher);
    }

    @Override
    public void onAdFailedToDisplay(String admobUnitId)
    {

    }

    @Override
    public void onAdDisplayed(String admobUnitId)
    {
        cache ();
    }

    @Override
    public void onCacheSucceeded(String admobUnitId)
    {

    }

    @Override
    public void onCacheFailed(String admobUnitId)
    {
        m_admobInterstitialViewManager.visitNextDataItem (admobUnitId, m_dataItemCacher);
    }
}
