/*
 * On a cache call, starts loading every unit still in its initial state. Right after a unit is
 * displayed or fails to load, it hands that one unit back to the cacher, with no delay and no
 * retry limit. A failed display or a load success starts nothing.
 */
package com.brilano.ad;

class AdmobCacheAsynchronouslyStrategy extends AdmobCacheStrategy
{
    public AdmobCacheAsynchronouslyStrategy(AdMobInterstitialViewManager admobInterstitialViewManager)
    {
        super(admobInterstitialViewManager);
    }

    @Override
    public void cache()
    {
        m_admobInterstitialViewManager.visitData(m_dataItemCacher);
    }

    @Override
    public void onAdFailedToDisplay(String admobUnitId)
    {

    }

    @Override
    public void onAdDisplayed(String admobUnitId)
    {
        m_admobInterstitialViewManager.visitDataItem(admobUnitId, m_dataItemCacher);
    }

    @Override
    public void onCacheSucceeded(String admobUnitId)
    {

    }

    @Override
    public void onCacheFailed(String admobUnitId)
    {
        m_admobInterstitialViewManager.visitDataItem(admobUnitId, m_dataItemCacher);
    }
}
