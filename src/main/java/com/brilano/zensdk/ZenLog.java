/*
 * Writes every message at Android's debug level under the given tag.
 */
package com.brilano.zensdk;

import android.util.Log;

public class ZenLog
{
    public static void print(String tag, String msg)
    {
        Log.d(tag, msg);
    }
}
