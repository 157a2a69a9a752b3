/*
 * Immutable pairing of a unit's controller with the priority the manager sorts by. Higher values
 * come first in the manager's list, and both values are fixed at construction.
 */
package com.brilano.ad;

import com.torreno.ad.AdmobInterstitialViewController;

class AdmobInterstitialViewItem
{
    private final AdmobInterstitialViewController m_controller;
    private final int                             m_priority;

    public AdmobInterstitialViewItem(AdmobInterstitialViewController controller, int priority)
    {
        m_controller = controller;
        m_priority   = priority;
    }

    public AdmobInterstitialViewController getController()
    {
        return m_controller;
    }

    public int getPriority()
    {
        return m_priority;
    }
}
