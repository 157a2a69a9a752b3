// Stand-in for Google Mobile Ads' AdView (ad service): a plain view whose load fills (or, under
// AdRequest.setNoFill, fails with no fill) after a post to the main looper; it shows a plain grey
// placeholder of its AdSize (the whole width) where the ad would be.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View
{
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private String m_adUnitId;
    private AdSize m_adSize;
    private AdListener m_adListener = new AdListener() {};

    public AdView(Context context)
    {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setAdUnitId(String adUnitId)
    {
        m_adUnitId = adUnitId;
    }

    public String getAdUnitId()
    {
        return m_adUnitId;
    }

    public void setAdSize(AdSize adSize)
    {
        m_adSize = adSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), m_adSize.getHeightInPixels(getContext()));
    }

    public void setAdListener(AdListener adListener)
    {
        m_adListener = adListener;
    }

    public void loadAd(AdRequest request)
    {
        // No check that size and unit id are set, where the SDK throws IllegalStateException.
        final boolean fills = request.fills();
        m_handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (fills)
                    m_adListener.onAdLoaded();
                else
                    m_adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
