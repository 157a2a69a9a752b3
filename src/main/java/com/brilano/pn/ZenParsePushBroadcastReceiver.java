/*
 * Only the open action is handled. Its data must be JSON holding both pnType and pnData as
 * strings; otherwise the push is logged and dropped. The listener is static, so at most one
 * receives pushes at a time, and a later register replaces it.
 */
package com.brilano.pn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.brilano.zensdk.ZenLog;

import org.json.JSONObject;

/**
 * Receives an opened push. A registered listener (the running game) gets it at once; otherwise it
 * is stored in the preferences the game reads on its next resume, and the game is opened.
 */
public class ZenParsePushBroadcastReceiver extends BroadcastReceiver
{
    private static String TAG = "zenpush";

    public static final String ACTION_PUSH_OPEN = "com.parse.push.intent.OPEN";
    public static final String KEY_PUSH_DATA = "com.parse.Data";
    public static final String SHARED_PREFERENCES = "com.brilano.pn.ZenParsePushBroadcastReceiver.sharedPreferences";

    private static ZenParsePushBroadcastReceiverListener m_listener = null;

    public static void registerListener(ZenParsePushBroadcastReceiverListener listener)
    {
        m_listener = listener;
    }

    public static void unregisterListener()
    {
        m_listener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (!ACTION_PUSH_OPEN.equals(intent.getAction()))
            return;

        String pnType;
        String pnData;
        try {
            JSONObject json = new JSONObject(intent.getStringExtra(KEY_PUSH_DATA));
            // getString throws when a key is missing or null, so a push with only one of the two
            // fields is dropped rather than half stored.
            pnType = json.getString("pnType");
            pnData = json.getString("pnData");
        } catch (Exception e) {
            ZenLog.print(TAG, "invalid push data: " + e.getMessage());
            return;
        }

        if (m_listener != null) {
            m_listener.onPushOpen(pnType, pnData);
            return;
        }

        // Both keys are overwritten, so a second push that arrives before the game reads them
        // replaces the first.
        SharedPreferences.Editor edit = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        edit.putString("pnType", pnType);
        edit.putString("pnData", pnData);
        // commit writes synchronously, so the push is stored before the launch intent is sent.
        edit.commit();

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A package without a launch activity keeps the stored push but opens nothing.
        if (launchIntent != null) {
            // Starting an activity from a context that is not an activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        }
    }
}
