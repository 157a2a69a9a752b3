/*
 * On each cache call, and after every display or failed display, starts loading all units still in
 * their initial state at once. A load success or failure starts nothing here.
 */
package com.brilano.ad;

class AdmobCacheAsyncOnceAsWholeStrategy extends AdmobCacheStrategy
{
    public AdmobCacheAsyncOnceAsWholeStrategy(AdMobInterstitialViewManager admobInterstitialViewManager)
    {
        super(admobInterstitialViewManager);
    }

    @Override
    public void cache()
    {
        m_admobInterstitialViewManager.visitInitialData(m_dataItemCacher);
    }

    @Override
    public void onAdFailedToDisplay(String admobUnitId)
    {
        cache();
    }

    @Override
    public void onAdDisplayed(String admobUnitId)
    {
        cache();
    }

    @Override
    public void onCacheSucceeded(String admobUnitId)
    {

    }

    @Override
    public void onCacheFailed(String admobUnitId)
    {

    }
}
