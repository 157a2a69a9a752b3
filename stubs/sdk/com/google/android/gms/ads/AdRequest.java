// Stand-in for Google Mobile Ads' AdRequest (ad service): a request built while the network is set
// to no fill gets no ad; otherwise it fills.
package com.google.android.gms.ads;

public class AdRequest
{
    public static final int ERROR_CODE_NO_FILL = 3;

    private static boolean sNoFill = false;

    private final boolean m_fills;

    private AdRequest(boolean fills)
    {
        m_fills = fills;
    }

    // for tests: every request built from now on gets no ad (true) or an ad (false)
    public static void setNoFill(boolean noFill)
    {
        sNoFill = noFill;
    }

    boolean fills()
    {
        return m_fills;
    }

    public static final class Builder
    {
        public AdRequest build()
        {
            return new AdRequest(!sNoFill);
        }
    }
}
