/*
 * Schedules one-shot alarms that deliver an id, title and message to AlarmReceiver. Each scheduled
 * id is also stored as a string in a private SharedPreferences set, so unScheduleNotification can
 * rebuild each PendingIntent and cancel it. The id serves as the PendingIntent request code, so
 * scheduling the same id again replaces the earlier alarm.
 */
package com.torreno.erasegame;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Schedules local notifications as alarms; the ids of the scheduled ones are kept so that they can
 * all be cancelled.
 */
public class AlarmHelper
{
    private static final String PREFS = "com.torreno.erasegame.AlarmHelper";
    private static final String KEY_IDS = "ids";

    private Context mContext;

    public AlarmHelper(Context context)
    {
        // Holds the application context so this helper does not keep an activity alive.
        mContext = context.getApplicationContext();
    }

    public void scheduleNotification(int id, String title, String message, Calendar when)
    {
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        intent.putExtra(AlarmReceiver.EXTRA_ID, id);
        intent.putExtra(AlarmReceiver.EXTRA_TITLE, title);
        intent.putExtra(AlarmReceiver.EXTRA_MESSAGE, message);

        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device to deliver; set() is
        // inexact, so the system may batch and delay it.
        alarmManager.set(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), getPendingIntent(id, intent));

        // Copies the stored set before adding to it, because the instance returned by getStringSet
        // must not be modified.
        Set<String> ids = new HashSet<String>(getPrefs().getStringSet(KEY_IDS, new HashSet<String>()));
        ids.add(String.valueOf(id));
        getPrefs().edit().putStringSet(KEY_IDS, ids).commit();
    }

    public void unScheduleNotification()
    {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        for (String id : getPrefs().getStringSet(KEY_IDS, new HashSet<String>())) {
            // A new Intent without extras still matches the scheduled one, since PendingIntent
            // matching ignores extras, so with the same request code this finds the stored
            // PendingIntent.
            PendingIntent pendingIntent = getPendingIntent(Integer.parseInt(id), new Intent(mContext, AlarmReceiver.class));
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent as well removes it from the system.
            pendingIntent.cancel();
        }
        getPrefs().edit().remove(KEY_IDS).commit();
    }

    private PendingIntent getPendingIntent(int id, Intent intent)
    {
        // FLAG_UPDATE_CURRENT lets a reschedule of the same id replace the title and message
        // extras.
        return PendingIntent.getBroadcast(mContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private SharedPreferences getPrefs()
    {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
