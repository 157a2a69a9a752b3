// Stand-in for the AppLovin SDK (ad service): initializing only marks the SDK as started.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk
{
    private static boolean sInitialized = false;

    public static void initializeSdk(Context context)
    {
        sInitialized = true;
    }
}
