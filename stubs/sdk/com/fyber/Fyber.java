// Stand-in for the Fyber SDK (rewarded video mediation service): start() does nothing.
package com.fyber;

import android.app.Activity;

public class Fyber
{
    public static Fyber with(String appId, Activity activity)
    {
        return new Fyber();
    }

    public Fyber withSecurityToken(String securityToken)
    {
        return this;
    }

    public void start()
    {
    }
}
