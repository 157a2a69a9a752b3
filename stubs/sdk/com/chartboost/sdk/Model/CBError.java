// Stand-in for the Chartboost SDK's CBError (ad service): only the impression error a load without
// an ad gives.
package com.chartboost.sdk.Model;

public final class CBError
{
    public enum CBImpressionError
    {
        NO_AD_FOUND
    }
}
