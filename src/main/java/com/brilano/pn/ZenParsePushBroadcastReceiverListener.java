/*
 * Called by ZenParsePushBroadcastReceiver with an opened push's type and data, in place of storing
 * them.
 */
package com.brilano.pn;

public interface ZenParsePushBroadcastReceiverListener
{
    public void onPushOpen(String pnType, String pnData);
}
