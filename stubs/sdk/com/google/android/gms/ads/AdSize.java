// Stand-in for Google Mobile Ads' AdSize (ad service): only the smart banner size, the full width
// and 50dp high.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize
{
    /**
     * Always 50dp; the SDK's smart banner height varies with screen height.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    private final int m_heightDp;

    private AdSize(int heightDp)
    {
        m_heightDp = heightDp;
    }

    public int getHeightInPixels(Context context)
    {
        return Math.round(m_heightDp * context.getResources().getDisplayMetrics().density);
    }
}
