/*
 * Holds the activity and the Flurry key it was built with, and makes no calls.
 */
package com.brilano.tracking;

import android.app.Activity;

public class FlurryTrackingProvider implements ITrackingProvider
{
    private Activity m_activity;
    private String m_key;

    public FlurryTrackingProvider(Activity activity, String key)
    {
        m_activity = activity;
        m_key = key;
    }
}
