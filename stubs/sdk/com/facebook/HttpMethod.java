// Stand-in for the Facebook Android SDK 3 (com.facebook.HttpMethod): the Graph methods the app uses.
package com.facebook;

public enum HttpMethod
{
    GET,
    POST,
    DELETE
}
