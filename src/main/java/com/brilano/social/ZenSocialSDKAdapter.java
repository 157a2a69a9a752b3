package com.brilano.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A social SDK as ZenSDK drives it: built from its config, then given the activity's lifecycle.
 */
public interface ZenSocialSDKAdapter
{
    public void init(ZenSocialSDKAdapterConfig config, Activity activity);

    public void onCreate(Bundle savedInstanceState);

    public void onStart();

    public void onResume();

    public void onPause();

    public void onStop();

    public void onDestroy();

    public void onNewIntent(Intent intent);

    /**
     * ZenSDK gives every activity result to every adapter, so each must skip request codes it did
     * not start.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data);
}
