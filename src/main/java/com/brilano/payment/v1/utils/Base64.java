package com.brilano.payment.v1.utils;

/**
 * Standard Base64, as the verify server encodes its answers.
 */
public class Base64
{
    public static byte[] decode(String s)
    {
        // DEFAULT accepts line breaks; malformed input throws IllegalArgumentException.
        return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
    }
}
