/*
 * Holds the activity and the event token map it was built with; the map is stored by reference, so
 * later changes made by the caller show here.
 */
package com.brilano.tracking;

import android.app.Activity;

import java.util.Map;

public class AdjustTrackingProvider implements ITrackingProvider
{
    private Activity m_activity;
    // event name to Adjust event token
    private Map<String, String> m_eventTokens;

    public AdjustTrackingProvider(Activity activity, Map<String, String> eventTokens)
    {
        m_activity = activity;
        m_eventTokens = eventTokens;
    }
}
