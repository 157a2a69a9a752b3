/*
 * Base class for the cache strategies. It holds the manager whose visit methods choose units, plus
 * one shared visitor that starts a load only for a unit in its initial state. Each subclass maps
 * cache calls and the four load and display events to visit calls that use this visitor.
 */
package com.brilano.ad;

import com.torreno.ad.AdmobInterstitialViewController;
import com.brilano.zensdk.ZenLog;

abstract class AdmobCacheStrategy
{
    protected static String TAG = "adchannel_admob";

    protected AdMobInterstitialViewManager m_admobInterstitialViewManager = null;

    // starts loading a unit only if it is still in its initial state
    protected AdMobInterstitialViewManager.DataItemVisitor m_dataItemCacher = new AdMobInterstitialViewManager.DataItemVisitor() {

        @Override
        public void visitDataItem(AdmobInterstitialViewItem item)
        {
            AdmobInterstitialViewController controller = item.getController();

            // Units past their initial state are skipped, so handing such a unit over again starts
            // nothing.
            if (controller.isInStateInitial()) {
                ZenLog.print (TAG, "admob unit (unit id: " + controller.getAdmobUnitId() + ", priority: " + item.getPriority() + ") will be loaded.");
                controller.cacheInterstitial();
            }
        }
    };

    protected AdmobCacheStrategy (AdMobInterstitialViewManager admobInterstitialViewManager)
    {
        m_admobInterstitialViewManager = admobInterstitialViewManager;
    }

    public abstract void cache ();
    public abstract void onAdFailedToDisplay (String admobUnitId);
    public abstract void onAdDisplayed (String admobUnitId);
    public abstract void onCacheSucceeded (String admobUnitId);
    public abstract void onCacheFailed (String admobUnitId);
}
