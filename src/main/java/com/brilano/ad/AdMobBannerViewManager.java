package com.brilano.ad;

import android.content.res.Configuration;

import com.torreno.ad.AdmobBannerViewController;
import com.brilano.zensdk.ZenLog;

import java.util.ArrayList;

/**
 * Keeps the AdMob banner units in priority order and shows at most one: the loaded unit of highest
 * priority, while a show is asked for and the current orientation is one the game allows.
 */
public class AdMobBannerViewManager
{
    private static final String TAG = "adchannel_admob";

    // items sorted by priority, highest first
    private ArrayList<BannerItem> m_data = new ArrayList<BannerItem>();

    // the last show request, applied again on an orientation change or a loaded banner
    private boolean m_isBannerShown = false;
    private boolean m_landscapeBannerAdSupported = false;
    private boolean m_portraitBannerAdSupported = false;

    /* ------------------------------------------------------------------------------- */

    void insertItem(AdmobBannerViewController controller, int priority)
    {
        // as AdMobInterstitialViewManager.insertItem: equal priorities keep their insertion order
        int i = 0;
        // Inserting priority 4 into [5, 3, 3] stops at index 1 and gives [5, 4, 3, 3]; a second 5
        // goes to index 1, after the first 5.
        for (i = 0; i < m_data.size(); ++i) {
            if (m_data.get(i).m_priority < priority)
                break;
        }

        m_data.add(i, new BannerItem(controller, priority));
    }

    /* ------------------------------------------------------------------------------- */

    public void showBanner(boolean landscapeBannerAdSupported, boolean portraitBannerAdSupported)
    {
        m_isBannerShown = true;
        m_landscapeBannerAdSupported = landscapeBannerAdSupported;
        m_portraitBannerAdSupported = portraitBannerAdSupported;

        applyBannerState();
    }

    public void hideBanner()
    {
        // The orientation flags are kept, so a later showBanner sets them again and nothing else
        // changes them.
        m_isBannerShown = false;

        applyBannerState();
    }

    public void onOrientationChanged()
    {
        applyBannerState();
    }

    public void onBannerLoaded()
    {
        applyBannerState();
    }

    // one entry per unit in priority order: 1 if the unit is loaded, otherwise 0.
    public int[] queryBannerAdStateByChannel()
    {
        // With no units this is an empty array.
        int[] ret = new int[m_data.size()];

        for (int i = 0; i < m_data.size(); ++i)
            ret[i] = (m_data.get(i).m_controller.isLoaded() ? 1 : 0);

        return ret;
    }

    /* ------------------------------------------------------------------------------- */

    private void applyBannerState()
    {
        AdmobBannerViewController shown = null;

        // Only the first loaded unit is picked. If its orientation is not allowed, nothing shows,
        // even when a lower unit is loaded in an allowed orientation.
        if (m_isBannerShown) {
            for (BannerItem item : m_data) {
                if (item.m_controller.isLoaded()) {
                    shown = item.m_controller;
                    break;
                }
            }
        }

        if (shown != null) {
            // The orientation tested is the unit's, not the device's.
            boolean isLandscape = (shown.getOrientation() == Configuration.ORIENTATION_LANDSCAPE);
            if (isLandscape ? !m_landscapeBannerAdSupported : !m_portraitBannerAdSupported) {
                ZenLog.print(TAG, "no admob banner is shown in this orientation.");
                shown = null;
            } else {
                ZenLog.print(TAG, "admob banner unit [" + shown.getAdmobUnitId() + "] is shown.");
            }
        }

        // Every unit but the picked one is hidden on each apply, including units already hidden,
        // so at most one banner shows.
        for (BannerItem item : m_data) {
            if (item.m_controller == shown)
                item.m_controller.show();
            else
                item.m_controller.hide();
        }
    }

    private static class BannerItem
    {
        final AdmobBannerViewController m_controller;
        final int m_priority;

        BannerItem(AdmobBannerViewController controller, int priority)
        {
            m_controller = controller;
            m_priority = priority;
        }
    }
}
