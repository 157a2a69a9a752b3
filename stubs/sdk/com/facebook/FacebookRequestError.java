// Stand-in for the Facebook Android SDK 3 (com.facebook.FacebookRequestError): the error a stand-in
// Graph request answers with (190: no signed-in user or no open session; 803: the user owns nothing
// at that path). It carries no message meant for the user.
package com.facebook;

public class FacebookRequestError
{
    private final int m_errorCode;

    FacebookRequestError(int errorCode)
    {
        m_errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return m_errorCode;
    }

    public boolean shouldNotifyUser()
    {
        return false;
    }

    public String getErrorUserMessage()
    {
        return null;
    }
}
