// Stand-in for the Facebook SDK's AppEventsLogger (no Facebook server here): an app activation is
// logged, nothing is sent.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger
{
    public static void activateApp(Context context, String applicationId)
    {
        Log.d("AppEventsLogger", "app " + applicationId + " activated; nothing is sent");
    }
}
