// Stand-in for HockeyApp's CrashManager (crash reporting server not available): registration is
// logged, nothing is sent.
package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

public class CrashManager
{
    public static void register(Context context, String appIdentifier)
    {
        Log.d("HockeyApp", "crash manager registered for " + appIdentifier + "; nothing is sent");
    }
}
