/*
 * Handles the alarm broadcast. It makes sure the notification channel exists, then posts a
 * notification built from the intent's title and message extras under the intent's id. Tapping the
 * notification launches ForestMania.
 */
package com.torreno.erasegame;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torreno.gamecommon.R;

/**
 * Shows the local notification that AlarmHelper scheduled; tapping it opens the game.
 */
public class AlarmReceiver extends BroadcastReceiver
{
    static final String EXTRA_ID = "id";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_MESSAGE = "message";
    private static final String CHANNEL_ID = "local_notifications";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists changes nothing, so doing this on every alarm
        // causes no duplicates.
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));

        Intent launchIntent = new Intent(context, ForestMania.class);
        // Request code 0 and no extras, so every notification shares this one launch
        // PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                .setContentText(intent.getStringExtra(EXTRA_MESSAGE))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        // A missing id extra falls back to 0; a new notification with the same id replaces the one
        // already shown.
        notificationManager.notify(intent.getIntExtra(EXTRA_ID, 0), notification);
    }
}
