// Stand-in for the Facebook Android SDK 3 (com.facebook.SessionState): the states a stand-in Session
// goes through. It never loads a cached token, so CREATED_TOKEN_LOADED does not occur.
package com.facebook;

public enum SessionState
{
    CREATED,
    CREATED_TOKEN_LOADED,
    OPENING,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED_LOGIN_FAILED,
    CLOSED
}
