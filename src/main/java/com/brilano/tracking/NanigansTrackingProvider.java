/*
 * Stores the context, Nanigans app id, Facebook app id, user id and sandbox flag given at
 * construction, and makes no calls of its own.
 */
package com.brilano.tracking;

import android.content.Context;

public class NanigansTrackingProvider implements ITrackingProvider
{
    private Context m_context;
    private int m_nanAppId;
    private String m_facebookAppId;
    private String m_userId;
    private boolean m_isSandbox;

    public NanigansTrackingProvider(Context context, int nanAppId, String facebookAppId, String userId, boolean isSandbox)
    {
        m_context = context;
        m_nanAppId = nanAppId;
        m_facebookAppId = facebookAppId;
        m_userId = userId;
        m_isSandbox = isSandbox;
    }
}
