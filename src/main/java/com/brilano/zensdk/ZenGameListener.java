package com.brilano.zensdk;

/**
 * The game's threads as ZenSDK sees them: the Java (UI) thread and the GL thread.
 */
public interface ZenGameListener
{
    public void runOnJavaThread(Runnable r);

    /**
     * Payment results reach native code only through this thread.
     */
    public void runOnGLThread(Runnable r);
}
