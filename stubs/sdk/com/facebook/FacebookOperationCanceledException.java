// Stand-in for the Facebook Android SDK 3 (com.facebook.FacebookOperationCanceledException): what a
// stand-in login, permission prompt or dialog ends with when nobody (or nothing a test set) answers it.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException
{
    public FacebookOperationCanceledException(String message)
    {
        super(message);
    }
}
