// Stand-in for the Cocos2d-x engine's Cocos2dxActivity: no engine and no GL thread here, so work for
// the GL thread is posted to the main looper, and getContext() is the running activity.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public abstract class Cocos2dxActivity extends Activity
{
    private static Context sContext = null;
    private final Handler mGLHandler = new Handler(Looper.getMainLooper());

    public static Context getContext()
    {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public void runOnGLThread(Runnable runnable)
    {
        mGLHandler.post(runnable);
    }
}
