package com.brilano.payment.v1.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The store of a channel's receipts: the preferences of the given name.
 */
public class ReceiptRecords
{
    protected SharedPreferences m_prefs;

    public ReceiptRecords(Context context, String name)
    {
        // The preferences are private to the app, and the same name reaches the same preferences
        // from any instance.
        m_prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
