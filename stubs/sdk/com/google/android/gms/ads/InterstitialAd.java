// Stand-in for Google Mobile Ads' InterstitialAd (ad service): a load fills (or, under
// AdRequest.setNoFill, fails with no fill) after a post to the main looper; a loaded ad that is
// shown closes at once, its close reported after a post to the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd
{
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private String m_adUnitId;
    private AdListener m_adListener = new AdListener() {};
    private boolean m_isLoaded = false;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
        m_adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener)
    {
        m_adListener = adListener;
    }

    public void loadAd(AdRequest request)
    {
        final boolean fills = request.fills();
        m_handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (fills) {
                    m_isLoaded = true;
                    m_adListener.onAdLoaded();
                } else {
                    m_adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /**
     * No ad is displayed here, unlike the real SDK's full-screen ad; the close comes unprompted.
     */
    public void show()
    {
        if (!m_isLoaded)
            return;

        m_isLoaded = false;
        m_handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                m_adListener.onAdClosed();
            }
        });
    }
}
