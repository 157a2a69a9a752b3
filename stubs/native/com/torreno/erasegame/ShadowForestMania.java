// Stand-in for the game's native library (C++, not here): answers the natives of ForestMania whose
// values the Java side needs, from system properties with plain defaults. All other natives stay
// no-ops (Robolectric's instrumentation of com.torreno).
package com.torreno.erasegame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(ForestMania.class)
public class ShadowForestMania extends ShadowActivity
{
    @Implementation
    protected static String GetServerURL()
    {
        return System.getProperty("erasegame.serverUrl", "http://127.0.0.1:8765");
    }

    @Implementation
    protected static String GetAdMobUnitId()
    {
        return System.getProperty("erasegame.admobUnitId", "admob-unit-test");
    }

    @Implementation
    protected static String GetBase64GooglePublicKey()
    {
        return System.getProperty("erasegame.googlePublicKey", "");
    }

    @Implementation
    protected static boolean IsRewardedVideoSupported()
    {
        return Boolean.getBoolean("erasegame.rewardedVideoSupported");
    }

    @Implementation
    protected static String GetRewardedVideoType()
    {
        return System.getProperty("erasegame.rewardedVideoType", "");
    }
}
