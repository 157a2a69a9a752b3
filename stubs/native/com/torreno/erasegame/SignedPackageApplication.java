// Stand-in for the device's package installer: Robolectric installs the app unsigned, where a
// device always has the signature of the installed package; ForestMania reads it at start.
package com.torreno.erasegame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

public class SignedPackageApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Every run reports this one fixed signature, where a device reports the certificate the
        // package was signed with.
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[] { new Signature("0102") };
    }
}
