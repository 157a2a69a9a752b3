/*
 * Keeps AdMob interstitial units in a list sorted by priority and hands their load and display
 * events to one swappable cache strategy. insertItem keeps the list sorted, and getController
 * picks the first ready unit in that order. Each load or display callback first lets the current
 * strategy start further loads, then reports to the interstitial listener. Strategies reach the
 * list only through the visit methods, which walk it in priority order, filter by controller
 * state, find a unit by id or step to the next unit with wrap-around.
 */
package com.brilano.ad;

import com.torreno.ad.AdmobInterstitialViewController;
import com.torreno.ad.ZenInterstitialAdListener;
import com.brilano.types.ADMOB_CACHE_STRATEGY;
import com.brilano.types.ZEN_AD_SHOW_RESULTS;
import com.brilano.zensdk.ZenConstants;
import com.brilano.zensdk.ZenLog;

import java.util.ArrayList;
import java.util.Iterator;

public class AdMobInterstitialViewManager
{
    private static final String TAG = "adchannel_admob";

    // items sorted by priority, highest first
    private  ArrayList<AdmobInterstitialViewItem> m_data = new ArrayList<AdmobInterstitialViewItem>();

    /* ------------------------------------------------------------------------------- */

    private boolean m_hasAdShownWhenReady = false;


    // the flag given with the current show request; reset to the invalid flag when unset.
    private int m_flag = ZenConstants.getInvalidAdFlag();

    /* ------------------------------------------------------------------------------- */

    private AdmobCacheSynchronouslyStrategy m_syncStrategy = new AdmobCacheSynchronouslyStrategy(this);

    /**
     * Each strategy is built once, bound to this manager, and holds no state of its own.
     * setStrategy only repoints m_strategy among these instances, and the async-with-config one is
     * used until it is called.
     */
    private AdmobCacheAsynchronouslyStrategy m_asyncStrategy = new AdmobCacheAsynchronouslyStrategy(this);

    private AdmobCacheSyncUntilAllDoneStrategy m_syncUntilAllDoneStrategy = new AdmobCacheSyncUntilAllDoneStrategy(this);

    private AdmobCacheAsyncOnceAsWholeStrategy m_asyncOnceAsWholeStrategy = new AdmobCacheAsyncOnceAsWholeStrategy(this);

    private AdmobCacheAsyncWithConfigStrategy m_asyncWithConfigStrategy = new AdmobCacheAsyncWithConfigStrategy(this);

    // the caller can change the strategy by calling "AdMobInterstitialViewManager.setStrategy (...)".
    private AdmobCacheStrategy m_strategy = m_asyncWithConfigStrategy;

    /* ------------------------------------------------------------------------------- */

    void insertItem(AdmobInterstitialViewController controller, int priority)
    {
        // No check is made for an existing unit with the same id, and lookups by id only ever
        // reach the first such item in list order.
        AdmobInterstitialViewItem item = new AdmobInterstitialViewItem(controller, priority);

        int i = 0;
        // Stops at the first item with a strictly lower priority and inserts before it, so equal
        // priorities keep insertion order. Example: priorities 5, 3, 3, 1 and a new 3 skip indices
        // 0 to 2, i stops at 3, and the list becomes 5, 3, 3, new 3, 1. On an empty list, or when
        // no existing priority is lower, i ends at size and the item is appended.
        for (i = 0; i < m_data.size(); ++i) {
            if (m_data.get(i).getPriority() >= item.getPriority())
                continue;
            else
                break;
        }

        m_data.add(i, item);
    }

    /* ------------------------------------------------------------------------------- */

    public AdmobInterstitialViewController getController()
    {
        AdmobInterstitialViewController ret = null;

        // A lower-priority ready unit is chosen only when every unit above it is not ready. Null
        // is returned when none is ready or the list is empty.
        for (int i = 0; i < m_data.size(); ++i) {
            AdmobInterstitialViewController controller = m_data.get(i).getController();

            if (controller.isReady()) {
                ZenLog.print(TAG, "admob interstitial unit [" + controller.getAdmobUnitId() + "] with priority "
                            + "(" + m_data.get(i).getPriority() + ") is chosen.");

                ret = controller;
                break;
            }
        }

        return ret;
    }

    /* ------------------------------------------------------------------------------- */

    public void setHasAdShownWhenReady()
    {
        m_hasAdShownWhenReady = true;
    }

    public void unsetHasAdShownWhenReady()
    {
        m_hasAdShownWhenReady = false;
    }

    public boolean getHasAdShownWhenReady()
    {
        return m_hasAdShownWhenReady;
    }

    /* ------------------------------------------------------------------------------- */

    // one entry per unit in priority order: 1 if the unit is ready, otherwise 0.
    public int[] getUnitIdsLoaded()
    {
        // Example: with three units where only the second is ready, the result is {0, 1, 0}. An
        // empty list gives an empty array.
        int[] ret = new int[m_data.size()];

        for (int i = 0; i < m_data.size(); ++i) {
            AdmobInterstitialViewController controller = m_data.get(i).getController();
            ret[i] = (controller.isReady() ? 1 : 0);
        }

        return ret;
    }

    /* ------------------------------------------------------------------------------- */

    public void setFlag(int flag)
    {
        m_flag = flag;
    }

    public void unsetFlag()
    {
        m_flag = ZenConstants.getInvalidAdFlag();
    }

    public int getFlag()
    {
        return m_flag;
    }

    /* ------------------------------------------------------------------------------- */

    public void setStrategy(ADMOB_CACHE_STRATEGY strategy)
    {
        // A null argument makes the enum switch throw NullPointerException. Any other unmatched
        // value is only logged, and the current strategy stays in place.
        switch (strategy) {
            case ADMOB_CACHE_STRATEGY_SYNC:
                ZenLog.print(TAG, "the strategy \"ADMOB_CACHE_STRATEGY_SYNC\" is adopted.");
                m_strategy = m_syncStrategy;
                break;
            case ADMOB_CACHE_STRATEGY_ASYNC_ONCE_AS_WHOLE:
                ZenLog.print(TAG, "the strategy \"ADMOB_CACHE_STRATEGY_ASYNC_ONCE_AS_WHOLE\" is adopted.");
                m_strategy = m_asyncOnceAsWholeStrategy;

                break;
            case ADMOB_CACHE_STRATEGY_ASYNC:
                ZenLog.print(TAG, "the strategy \"ADMOB_CACHE_STRATEGY_ASYNC\" is adopted.");
                m_strategy = m_asyncStrategy;
                break;
            case ADMOB_CACHE_STRATEGY_SYNC_UNTIL_ALL_DONE:
                ZenLog.print(TAG, "the strategy \"ADMOB_CACHE_STRATEGY_SYNC_UNTIL_ALL_DONE\" is adopted.");
                m_strategy = m_syncUntilAllDoneStrategy;
                break;
            case ADMOB_CACHE_STRATEGY_ASYNC_WITH_CONFIG:
                ZenLog.print(TAG, "the strategy \"ADMOB_CACHE_STRATEGY_ASYNC_WITH_CONFIG\" is adopted.");

                m_strategy = m_asyncWithConfigStrategy;

                break;
            default:
                ZenLog.print(TAG, "incorrect strategy");

                break;
        }
    }

    /* ------------------------------------------------------------------------------- */

    public void cache()
    {
        m_strategy.cache();
    }

    /**
     * Only the strategy is told of a failed display, and no listener or channel notification is
     * made here.
     */
    public void onAdFailedToDisplay(String admobUnitId, int flag)
    {
        m_strategy.onAdFailedToDisplay(admobUnitId);
    }

    public void onAdDisplayed(String admobUnitId, int flag)
    {
        // The order is strategy reaction, then the ready snapshot, then the listener's success
        // callback, then the channel's finished notice with the same flag.
        m_strategy.onAdDisplayed(admobUnitId);

        int[] unitIdsLoaded = getUnitIdsLoaded();

        ZenInterstitialAdListener.onShowAdSucceeded(ZenConstants.getAdChannelNameAdmob(), flag, admobUnitId, unitIdsLoaded);
        ZenSDKAdChannel.Notify_OnAdFinished(ZenConstants.getAdChannelNameAdmob(), flag, ZEN_AD_SHOW_RESULTS.ZEN_AD_SHOW_SUCCEED);
    }

    public void onCacheStarted(String admobUnitId)
    {
        // A load start is only reported, and the strategy is not told.
        ZenInterstitialAdListener.onTryLoadAd(ZenConstants.getAdChannelNameAdmob(), admobUnitId);
    }

    public void onCacheSucceeded(String admobUnitId, int loadTime)
    {
        // The strategy may start or schedule another load before the listener hears of this
        // success.
        m_strategy.onCacheSucceeded(admobUnitId);

        ZenInterstitialAdListener.onLoadAdSucceeded(ZenConstants.getAdChannelNameAdmob(), admobUnitId, loadTime);
    }

    /**
     * As with success, the strategy reacts first, and the failure reason reaches the listener
     * afterwards.
     */
    public void onCacheFailed(String admobUnitId, String reason)
    {
        /* ------------------------- */

        m_strategy.onCacheFailed(admobUnitId);

        /* ------------------------- */

        ZenInterstitialAdListener.onLoadAdFailed(ZenConstants.getAdChannelNameAdmob(), admobUnitId, reason);
    }

    /* ------------------------------------------------------------------------------- */

    public void visitData(DataItemVisitor dataItemVisitor)
    {
        // A null visitor visits nothing.
        if (dataItemVisitor != null) {
            // The visitor must not call insertItem during this loop, or the list iterator throws
            // ConcurrentModificationException.
            for (AdmobInterstitialViewItem item : m_data)
                dataItemVisitor.visitDataItem(item);
        }
    }

    public void visitData(DataItemAsserter dataItemAsserter, DataItemVisitor dataItemVisitor)
    {
        // Both callbacks must be non-null or nothing happens. Items the asserter rejects are
        // skipped, so the visitor sees only matching items, in priority order.
        if ((dataItemAsserter != null) && (dataItemVisitor != null)) {
            for (AdmobInterstitialViewItem item : m_data) {
                if (dataItemAsserter.assertDataItem(item))
                    dataItemVisitor.visitDataItem(item);
                else
                    continue;
            }
        }
    }

    public void visitInitialData(DataItemVisitor dataItemVisitor)
    {
        if (dataItemVisitor != null) {
            DataItemAsserter dataItemAsserter = new DataItemAsserter() {
                @Override
                public boolean assertDataItem(AdmobInterstitialViewItem item)
                {
                    // The state is read as each item is reached, not captured beforehand.
                    return item.getController().isInStateInitial();
                }
            };

            visitData(dataItemAsserter, dataItemVisitor);
        }
    }

    public void visitInitialOrLoadingData(DataItemVisitor dataItemVisitor)
    {
        if (dataItemVisitor != null) {
            DataItemAsserter dataItemAsserter = new DataItemAsserter() {
                @Override
                public boolean assertDataItem(AdmobInterstitialViewItem item)
                {
                    AdmobInterstitialViewController controller = item.getController();
                    // Used by the config strategy to pick the units whose retry counters are
                    // reset.
                    return (controller.isInStateInitial() || controller.isInStateLoading());
                }
            };

            visitData(dataItemAsserter, dataItemVisitor);
        }
    }

    /**
     * Visits at most one item: the first in priority order whose id equals admobUnitId. No match
     * visits nothing. admobUnitId must not be null unless the list is empty.
     */
    public void visitDataItem(String admobUnitId, DataItemVisitor dataItemVisitor)
    {
        if (dataItemVisitor != null) {
            for (AdmobInterstitialViewItem item : m_data) {
                if (admobUnitId.equals(item.getController().getAdmobUnitId())) {
                    dataItemVisitor.visitDataItem(item);
                    break;
                }
            }
        }
    }

    public void visitDataItem(int index, DataItemVisitor dataItemVisitor)
    {
        if (dataItemVisitor != null) {
            // Out-of-range indices, including 0 on an empty list, are logged and nothing is
            // visited.
            if (0 <= index && index < m_data.size())
                dataItemVisitor.visitDataItem(m_data.get(index));
            else
                ZenLog.print(TAG, "the index is incorrect, check it out.");
        }
    }

    public void visitNextDataItem(String admobUnitId, DataItemVisitor dataItemVisitor)
    {
        if (dataItemVisitor != null) {
            // Example: with units A, B, C and id C, i becomes 3, equals size, wraps to 0, and A is
            // visited. With a single unit, the next item is that unit itself. The state of the
            // visited item is not checked here.
            for (int i = 0; i < m_data.size(); ++i) {
                AdmobInterstitialViewItem item = m_data.get(i);
                if (admobUnitId.equals(item.getController().getAdmobUnitId())) {
                    i++;

                    // wrap around to the first item
                    if (i == m_data.size())
                        i = 0;

                    item = m_data.get(i);
                    dataItemVisitor.visitDataItem(item);
                    break;
                }
            }
        }
    }

    /**
     * Walks forward from the matching unit, wrapping around, until it meets a unit in its initial
     * state or has come round to the matching unit again.
     */
    public void visitNextInitialDataItem(String admobUnitId, DataItemVisitor dataItemVisitor)
    {
        if (dataItemVisitor != null) {
            for (int i = 0; i < m_data.size(); ++i) {
                AdmobInterstitialViewItem item = m_data.get(i);
                if (admobUnitId.equals(item.getController().getAdmobUnitId())) {
                    // at most once round the list, so that no initial unit ends the walk
                    for (int n = 0; n < m_data.size(); ++n) {
                        i++;

                        // wrap around to the first item
                        if (i == m_data.size())
                            i = 0;

                        item = m_data.get(i);

                        // Example: with units A, B, C and id B, the walk checks C, then A, then B
                        // itself on the third step. It visits the first one that is initial, and
                        // visits nothing if none is.
                        if (item.getController().isInStateInitial()) {
                            dataItemVisitor.visitDataItem(item);
                            break;
                        }
                    }

                    // The outer loop must end here because the walk moved i, and going on would
                    // compare ids from that moved position.
                    break;
                }
            }
        }
    }

    /**
     * Called synchronously by the visit methods, once per chosen item.
     */
    public static interface DataItemVisitor
    {
        public void visitDataItem(AdmobInterstitialViewItem item);
    }

    /**
     * Filter for visitData, where returning false skips the item.
     */
    public static interface DataItemAsserter
    {
        public boolean assertDataItem(AdmobInterstitialViewItem item);
    }
}
