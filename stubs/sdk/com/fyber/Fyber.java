// Stand-in for the Fyber SDK (rewarded video mediation service): start() only marks it started
// with the app id and security token it was given.
package com.fyber;

import android.app.Activity;

public class Fyber
{
    private final String m_appId;
    private String m_securityToken;
    private boolean m_started = false;

    private Fyber(String appId)
    {
        m_appId = appId;
    }

    public static Fyber with(String appId, Activity activity)
    {
        return new Fyber(appId);
    }

    public Fyber withSecurityToken(String securityToken)
    {
        m_securityToken = securityToken;
        return this;
    }

    public void start()
    {
        m_started = true;
    }

    public boolean isStarted()
    {
        return m_started;
    }
}
