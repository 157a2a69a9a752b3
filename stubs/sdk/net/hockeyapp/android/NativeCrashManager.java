// Stand-in for HockeyApp's NativeCrashManager (crash reporting server not available): dump files are
// left where they are, nothing is sent.
package net.hockeyapp.android;

import android.app.Activity;
import android.util.Log;

public class NativeCrashManager
{
    public static void handleDumpFiles(Activity activity, String identifier)
    {
        Log.d("HockeyApp", "native crash dumps in " + Constants.FILES_PATH + " are not sent");
    }
}
