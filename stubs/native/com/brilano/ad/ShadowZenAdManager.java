// Stand-in for the game's native library (C++, not here): answers whether an ad may be shown now,
// from a system property, true by default.
package com.brilano.ad;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ZenAdManager.class)
public class ShadowZenAdManager
{
    @Implementation
    protected static boolean CanShowAdImmediately()
    {
        return Boolean.parseBoolean(System.getProperty("erasegame.canShowAdImmediately", "true"));
    }
}
