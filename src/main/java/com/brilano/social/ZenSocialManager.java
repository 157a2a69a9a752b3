/*
 * A single instance, created on first use, whose runOnGLThread hands work to
 * ZenSDK.AsyncRunOnGLThread, so it needs ZenSDK.Initialize to have set the game listener first.
 */
package com.brilano.social;

import com.brilano.zensdk.ZenSDK;

public class ZenSocialManager
{
    private static ZenSocialManager mInstance;

    public static ZenSocialManager getInstance()
    {
        if (mInstance == null) {
            mInstance = new ZenSocialManager();
        }

        return mInstance;
    }

    public void runOnGLThread(Runnable r)
    {
        ZenSDK.AsyncRunOnGLThread(r);
    }
}
