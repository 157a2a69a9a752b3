// Stand-in for Google Play services (com.google.android.gms.common.api.Status): the outcome of a
// call, success or a failure code; the other stand-ins set it.
package com.google.android.gms.common.api;

public final class Status
{
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int CANCELED = 16;

    private final int m_statusCode;

    public Status(int statusCode)
    {
        m_statusCode = statusCode;
    }

    public int getStatusCode()
    {
        return m_statusCode;
    }

    /**
     * Real Status also counts negative codes as success.
     */
    public boolean isSuccess()
    {
        return m_statusCode == SUCCESS;
    }
}
