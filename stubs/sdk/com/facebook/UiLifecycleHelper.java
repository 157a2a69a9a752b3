// Stand-in for the Facebook Android SDK 3 (com.facebook.UiLifecycleHelper): onCreate makes a new,
// unopened Session the active one when there is none; from onResume to onPause the status callback
// is registered on the active session. It handles no activity result (there is no login UI).
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper
{
    private final Activity m_activity;
    private final Session.StatusCallback m_callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback)
    {
        m_activity = activity;
        m_callback = callback;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        // savedInstanceState is ignored; the SDK restores a saved session from it.
        if (Session.getActiveSession() == null)
            Session.setActiveSession(new Session(m_activity));
    }

    public void onResume()
    {
        Session session = Session.getActiveSession();
        if (session != null)
            session.addCallback(m_callback);
    }

    public void onPause()
    {
        Session session = Session.getActiveSession();
        if (session != null)
            session.removeCallback(m_callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    public void onStop()
    {
    }

    public void onDestroy()
    {
    }
}
