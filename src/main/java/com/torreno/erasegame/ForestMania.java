/*
 * Hosts the Cocos2d-x game on Android: onCreate reads the sandbox flag from the manifest, builds
 * the tracking, social, payment and rewarded-video integrations, registers them with ZenSDK, and
 * then sets up the ad channels and HockeyApp crash reporting. Each lifecycle callback is forwarded
 * to ZenSDK, and onResume also picks up Facebook deep links and stored push data and passes them
 * to native code. The public static helpers act through the static theActivity and the static
 * mHandler, so they depend on onCreate having stored the instance. The native methods at the end
 * supply server URLs, keys and rewarded-video settings, and receive results such as deep links,
 * push data and the account-sync acknowledgement.
 */
package com.torreno.erasegame;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.applovin.sdk.AppLovinSdk;
import com.facebook.AppEventsLogger;
import com.facebook.ads.AdSettings;
import com.brilano.ad.ZenAdChannelAdMob;
import com.brilano.ad.ZenAdChannelChartboost;
import com.brilano.ad.ZenAdManager;
import com.torreno.gamecommon.R;
import com.brilano.payment.v1.ZenPaymentChannelConfigV1;
import com.brilano.payment.v1.ZenPaymentChannelManagerConfigV1;
import com.brilano.pn.ZenParsePushBroadcastReceiver;
import com.brilano.pn.ZenParsePushBroadcastReceiverListener;
import com.brilano.rewardedvideo.SupersonicRewardedVideo;
import com.brilano.rewardedvideo.ZenRewardedVideoAdapter;
import com.brilano.rewardedvideo.ZenRewardedVideoAdapterConfig;
import com.brilano.rewardedvideo.ZenRewardedVideoManager;
import com.brilano.social.ZenSocialSDKAdapter;
import com.brilano.social.ZenSocialSDKAdapterConfig;
import com.brilano.tracking.AdjustTrackingProvider;
import com.brilano.tracking.FlurryTrackingProvider;
import com.brilano.tracking.ITrackingProvider;
import com.brilano.tracking.NanigansTrackingProvider;
import com.brilano.zensdk.ZenGameListener;
import com.brilano.zensdk.ZenSDK;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.hockeyapp.android.Constants;
import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.NativeCrashManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class ForestMania extends Cocos2dxActivity implements ZenGameListener , ZenParsePushBroadcastReceiverListener
{
    private static String TAG = "erasegame";
    /**
     * Set in onCreate and never cleared; static helpers such as goUpdate and openUrl dereference
     * it outside any try, so calling them before onCreate throws NullPointerException.
     */
    static ForestMania theActivity = null;

    /**
     * A Handler built with no arguments binds to the looper of the thread that initializes this
     * class; runOnJavaThread, rateApp, handleTransferUpdate and handleAccountSync all post their
     * work to it.
     */
    static Handler mHandler = new Handler();
    @Override
    public void runOnJavaThread(Runnable r)
    {
        mHandler.post(r);
    }

    /**
     * Starts at 0, which matches none of the portrait or landscape constants, so the first
     * onConfigurationChanged always reports a change.
     */
    private int mLastOrientation = 0;
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // When onConfigurationChanged() is called, the orientation may be the same
        // as previous one, for example: portrait -> portname down -> portrait.
        // onConfigurationChanged() will be called twice in the above case, but the orientation remain unchanged as portrait.
        // Only actual orientation changes are reported.
        if (mLastOrientation != newConfig.orientation)
        {
            mLastOrientation = newConfig.orientation;
            ZenSDK.onOrientationChanged();
        }

    }

    /**
     * Resolves through the application context, so the string does not depend on this activity's
     * own configuration.
     */
    private String getResString(int resId)
    {
        return getApplicationContext().getString(resId);
    }

    private static String getAndroidUserId()
    {
        return ForestMania.androidId();
    }

    /**
     * Computed once in onCreate and then passed to CreateTrackingProviders.
     */
    private boolean mIsInSandBoxMode;
    private boolean isInSandBoxMode()
    {
        String game_env = getManifestMetaDataString("GameEnvironment");
        Log.d(TAG, "Game environment is: " + game_env);
        // Only the exact, case-sensitive meta-data value "sandbox" selects sandbox mode; any other
        // value means production.
        return (game_env.equals("sandbox"));
    }

    /**
     * Returns null when the package lookup fails, when the application has no meta-data bundle
     * (the NullPointerException from the null bundle is caught), or when the key is absent.
     */
    private String getManifestMetaDataString(String name)
    {
        try{
            ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            return bundle.getString(name);
        } catch (PackageManager.NameNotFoundException e)
        {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e)
        {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        return null;
    }

    private ITrackingProvider TryCreateNanigansTrackingProvider(boolean is_sandbox)
    {
        try
        {
            // A resource value that is not a number throws NumberFormatException, which is caught
            // below; the value 0 also yields null, so either case means no Nanigans provider.
            int NanId = Integer.parseInt(getResString(AppConfig.nanAppId));
            if (NanId != 0)
            {
                return new NanigansTrackingProvider(this.getApplicationContext(), NanId, getResString(AppConfig.appidRes), getAndroidUserId(), is_sandbox);

            }
        }catch (Exception e)
        {
            if (e != null) e.printStackTrace();

        }
        return null;
    }

    private ITrackingProvider TryCreateAdjustTrackingProvider(boolean is_sandbox)
    {
        try
        {
            String adjust_token = getManifestMetaDataString("AdjustAppToken");
            // The manifest token only decides whether the provider is created; the provider itself
            // receives only the activity and the event-token table from ParamConfig.
            if (adjust_token != null && adjust_token.length() != 0 && AppConfig.paramConfig.ADJUST_EVENT_TOKENS != null)
            {
                return new AdjustTrackingProvider(this, AppConfig.paramConfig.ADJUST_EVENT_TOKENS );
            }
        }catch (Exception e)
        {
            if (e != null) e.printStackTrace();

        }
        return null;
    }

    /**
     * Produces at most two providers in a fixed order: Adjust first, when its token and event
     * table exist, then Flurry, which is always added. A failure inside the Adjust helper only
     * leaves Adjust out.
     */
    private List<ITrackingProvider> CreateTrackingProviders(boolean is_sandbox)
    {
        List<ITrackingProvider> aTrackingProviders = new ArrayList<ITrackingProvider>();

        ITrackingProvider adjustTrackingProvider = TryCreateAdjustTrackingProvider(is_sandbox);
        if(adjustTrackingProvider != null){
            aTrackingProviders.add(adjustTrackingProvider);
        }

        ITrackingProvider flurryTrackingProvider = new FlurryTrackingProvider(this, AppConfig.paramConfig.FLURRY_KEY);
        aTrackingProviders.add(flurryTrackingProvider);

        return aTrackingProviders;

    }

    // social SDKs

    protected ZenSocialSDKAdapterConfig createFacebookConfig()
    {
        ZenSocialSDKAdapterConfig config = null;
        try
        {
            // The JSON is turned into a config object by createObjectFromJson: "class" names the
            // type, and each remaining key sets the public field of the same name. Any failure
            // leaves config null.
            JSONObject json = new JSONObject();
            json.put("class", "com.brilano.social.facebook.ZenSocialSDKAdapterConfigFacebook");
            json.put("device_id", androidId());

            config = (ZenSocialSDKAdapterConfig) createObjectFromJson(json);
        }
        catch (Exception e)
        {
        }

        return config;
    }

    protected ZenSocialSDKAdapterConfig createGooglePlusConfig()
    {
        ZenSocialSDKAdapterConfig config = null;
        try
        {
            JSONObject json = new JSONObject();
            json.put("class", "com.brilano.social.google.ConfigGooglePlusSocial");
            json.put("device_id", androidId());
            config = (ZenSocialSDKAdapterConfig) createObjectFromJson (json);
        }
        catch (Exception e)
        {
        }

        return config;
    }

    protected List<ZenSocialSDKAdapter> CreateSocialManagers(ParamConfig paramConfig)
    {
        List<ZenSocialSDKAdapter> aSocialManagers = new ArrayList<ZenSocialSDKAdapter>();
        try
        {
            if (paramConfig.USE_GOOGLE_PLUS)
            {
                // A failure here leaves Google Plus out; the Facebook adapter is still built.
                try
                {
                    ZenSocialSDKAdapterConfig gpconfig = createGooglePlusConfig();
                    // The adapter type comes from the config's adapter_class_name field and is
                    // created through its no-argument constructor. A null config or an unknown
                    // class throws here and is caught just below.
                    ZenSocialSDKAdapter gpadapter = (ZenSocialSDKAdapter) Class.forName(gpconfig.adapter_class_name).newInstance();
                    gpadapter.init (gpconfig, this);
                    aSocialManagers.add(gpadapter);
                }
                catch (Exception e)
                {
                    if (e != null) e.printStackTrace();
                }
            }

            ZenSocialSDKAdapterConfig fbconfig = createFacebookConfig();
            // If the Facebook config or adapter fails, the outer catch returns whatever is already
            // in the list, which may be only the Google Plus adapter or nothing.
            ZenSocialSDKAdapter fbadapter = (ZenSocialSDKAdapter) Class.forName(fbconfig.adapter_class_name).newInstance();
            fbadapter.init(fbconfig, this);
            aSocialManagers.add(fbadapter);
        }
        catch (Exception e)
        {
            if (e != null) e.printStackTrace();
        }
        return aSocialManagers;
    }

    // payment SDKs
    protected ZenPaymentChannelConfigV1 createPaymentGooglePlayConfig()
    {
        ZenPaymentChannelConfigV1 config = null;
        try
        {
            JSONObject json = new JSONObject();
            json.put("class", "com.brilano.payment.v1.ZenPaymentChannelConfigGooglePlayV1");
            json.put("selected", true);
            // The verify URL is the native GetServerURL base plus a fixed path, and the Google
            // Play public key also comes from native code, so both follow the native side's
            // configuration.
            json.put ("verify_url", GetServerURL () + "/api/payment/verify_googleplay");
            json.put("device_id", androidId());
            json.put("google_public_key", GetBase64GooglePublicKey());
            config = (ZenPaymentChannelConfigV1) createObjectFromJson (json);
        }
        catch (Exception e)
        {
        }
        return config;
    }

    protected ZenPaymentChannelConfigV1 createPaymentAmazonConfig()
    {
        ZenPaymentChannelConfigV1 config = null;
        try
        {
            JSONObject json = new JSONObject();
            json.put("class", "com.brilano.payment.ZenPaymentChannelConfigAmazon");
            json.put("selected", true);
            json.put("verify_url", GetServerURL () + "/api/payment/verify_amazon");
            json.put("device_id", androidId());

            config = (ZenPaymentChannelConfigV1) createObjectFromJson(json);
        }
        catch (Exception e)
        {
        }
        return config;
    }
    /**
     * Exactly one payment channel is registered: the Amazon channel when PREFER_IAP is exactly
     * "Amazon", and Google Play for any other value.
     */
    protected ZenPaymentChannelManagerConfigV1 getPaymentConfig()
    {
        ZenPaymentChannelManagerConfigV1 config = new ZenPaymentChannelManagerConfigV1();
        config.context = this;
        config.enable = true;
        if (AppConfig.paramConfig.PREFER_IAP.equals("Amazon"))
            config.AddChannelConfig(createPaymentAmazonConfig());
        else
            config.AddChannelConfig(createPaymentGooglePlayConfig());
        return config;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Evaluated before the guarded block below, so the sandbox flag is known before the
        // tracking providers are built.
        mIsInSandBoxMode = isInSandBoxMode();
        Log.d(TAG, "Game is running in " + (mIsInSandBoxMode ? "sandbox" : "production") + " mode");

        // init data
        theActivity = this;

        try
        {
            // get package signature
            try {
                PackageInfo info = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(),
                        PackageManager.GET_SIGNATURES);
                for (Signature signature : info.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                }
            } catch (PackageManager.NameNotFoundException e) {
            } catch (NoSuchAlgorithmException e) {
            }

            // Initalize AppLovin
            if (getManifestMetaDataString("applovin.sdk.key") != null)
            {
                AppLovinSdk.initializeSdk(this);
            }

            // Initialize ZenSDK
            ZenSDK.Initialize(this.getApplicationContext(), this, this);
            // These registrations run after ZenSDK.Initialize and before ZenSDK.onCreate. Because
            // one try covers all of setup, an exception at any step skips every later step,
            // including ads and crash reporting, and is only logged.
            ZenSDK.AddTrackingProviders(CreateTrackingProviders(mIsInSandBoxMode));
            ZenSDK.AddSocialManagers(CreateSocialManagers(AppConfig.paramConfig));
            ZenSDK.AddPaymentChannelsFromConfig(getPaymentConfig());
            InitializeRewardedVideo();
            ZenSDK.onCreate(savedInstanceState) ;

            // Ads
            ZenAdChannelAdMob adMobChannel = new ZenAdChannelAdMob();
            adMobChannel.insertInterstitialController(this, GetAdMobUnitId(), 30, 3, 1);
            // The AdMob channel is registered with its interstitial controller already attached,
            // using the unit id from native GetAdMobUnitId. The Chartboost channel is registered
            // next with the same second argument, 1.
            ZenAdManager.getInstance().registerAdChannel(adMobChannel, 1);
            ZenAdManager.getInstance().registerAdChannel(new ZenAdChannelChartboost(this, AppConfig.paramConfig.CHARTBOOST_APP_ID, AppConfig.paramConfig.CHARTBOOST_APP_SIGNATURE), 1);

            // Facebook
            AdSettings.addTestDevice("007aceb37bc12839a684561d1d684fab");

            // HockeyApp
            Constants.loadFromContext(this);
            // Constants.loadFromContext runs first so Constants.FILES_PATH is filled in before
            // native setUpBreakpad and NativeCrashManager use it as the dump-file location.
            setUpBreakpad(Constants.FILES_PATH);

            NativeCrashManager.handleDumpFiles(this, AppConfig.paramConfig.HOCKEY_APP_ID);
        }
        catch (Exception e)
        {
            // Only the message is logged, so an exception whose message is null leaves no trace at
            // all.
            if (e != null && e.getMessage() != null) Log.e(TAG, e.getMessage());
        }

        Log.i(TAG, android.os.Build.VERSION.RELEASE);
    }

    /**
     * Native code decides whether rewarded video is used and which backend to use: "fyber" and
     * "applovin" go to ZenSDK, and "supersonic" builds an adapter and installs it in
     * ZenRewardedVideoManager. Any other string is only logged, so no rewarded video is set up.
     */
    private void InitializeRewardedVideo()
    {
        if (IsRewardedVideoSupported())
        {
            String rewardedVideoType = GetRewardedVideoType();
            if (rewardedVideoType.equals("fyber"))
            {
                ZenSDK.InitializeRewardedVideoMediationFyberSdk(this, AppConfig.paramConfig.FYBER_APP_ID, AppConfig.paramConfig.FYBER_SECURITY_TOKEN);
            }
            else if (rewardedVideoType.equals("supersonic"))
            {
                try
                {
                    ZenRewardedVideoAdapterConfig config = new ZenRewardedVideoAdapterConfig();
                    config.appKey = AppConfig.paramConfig.SUPSERSONIC_APPKEY;
                    ZenRewardedVideoAdapter adapter = new SupersonicRewardedVideo();
                    adapter.init(config, this);
                    ZenRewardedVideoManager.getInstance().setAdapter(adapter);
                }
                catch (Exception e)
                {
                    Log.e(TAG, "supersonic create fail: " + e.getMessage());
                }
            }
            else if (rewardedVideoType.equals("applovin"))
            {
                ZenSDK.InitializeRewardedVideoSdk(this);
            }
            else
            {
                Log.i(TAG, "invalid rewarded video type:" + rewardedVideoType);
            }
        }
    }
    private void handlePushNotification()
    {
        // The push receiver stores the last opened notification in this preferences file. Reading
        // it and then clearing it delivers each stored notification to native code at most once.
        SharedPreferences prefs = getSharedPreferences("com.brilano.pn.ZenParsePushBroadcastReceiver.sharedPreferences", Context.MODE_PRIVATE);
        String pnType = prefs.getString("pnType", null);
        String pnData = prefs.getString("pnData", null);

        //clear and commit
        SharedPreferences.Editor edit = prefs.edit();
        // The whole file is cleared, even when only one of the two keys was present. commit writes
        // synchronously, so the data is gone before the native call below.
        edit.clear();
        edit.commit();

        if (pnType != null && pnData != null)
        {
            Log.i(TAG, "PN: pnType(" + pnType + "), pnData(" + pnData + ") is retrieved.");
            AddPushNotificationInstances(pnType, pnData);
        }
        else
        {
            Log.i(TAG, "cannot get the pn information.");
        }

    }

    private void handleDeepLink()
    {
        Intent intent = getIntent();
        String action = intent.getAction();

        if (action == null || !action.equals(Intent.ACTION_VIEW))
        {
            return;
        }
        //handle deep link

        Uri uri = intent.getData();
        if (uri == null)
        {
            return;
        }

        String facebookAppId = getResString(AppConfig.appidRes);
        String scheme = uri.getScheme();
        if (!scheme.equals("fb" + facebookAppId))
        {
            return;
        }

        String hostName = uri.getHost();
        String path = uri.getPath();

        // The first charactor the path is '/', so discard it
        if (path.length() > 0)
        {
            // A path of just "/" passes an empty data string, while an empty path skips the native
            // call.
            String data = path.substring(1);
            InitializeDeepLink(hostName, data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            ZenSDK.onStart();
        } catch (Exception e) {
            if (e != null && e.getMessage() != null)
                Log.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            ZenSDK.onStop();
        } catch (Exception e) {
            if (e != null && e.getMessage() != null)
                Log.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Crash reporting registration happens on every resume, before the SDK is resumed.
        checkForCrashes();

        try
        {
            ZenSDK.onResume();

            String appId = getResString(AppConfig.appidRes);
            AppEventsLogger.activateApp(this, appId);
        } catch (Exception e) {
            if (e != null && e.getMessage() != null)
                Log.e(TAG, e.getMessage());
        }

        // Deep links and stored push data are handled after ZenSDK.onResume. The listener is
        // registered last, so notifications opened while the activity is resumed arrive through
        // onPushOpen. onPause removes the listener.
        handleDeepLink();
        handlePushNotification();

        ZenParsePushBroadcastReceiver.registerListener(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        try {
            ZenSDK.onPause();
        } catch (Exception e) {
            if (e != null) e.printStackTrace();
        }

        ZenParsePushBroadcastReceiver.unregisterListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ZenSDK.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * super.onDestroy shares the try with ZenSDK, so if it throws, ZenSDK.onDestory is skipped.
     */
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            ZenSDK.onDestory();
        } catch (Exception e) {
            if (e != null) e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        try {
            super.onNewIntent(intent);
            // Replacing the stored intent lets the following onResume run handleDeepLink on the
            // new link instead of the launch intent.
            setIntent(intent);
            ZenSDK.onNewIntent(intent);
        } catch (Exception e) {
            if (e != null) e.printStackTrace();
        }
    }

    /**
     * Does not call super, so back-button behaviour is decided by ZenSDK alone.
     */
    @Override
    public void onBackPressed() {
        ZenSDK.onBackPressed();
    }

    /**
     * Cancels what AlarmHelper has scheduled, then schedules one notification per entry. Each key
     * is a delay in seconds from now and each value is the message, with ids 1, 2 and so on in the
     * HashMap's iteration order. For example, {"3600":"Come back"} schedules id 1 an hour later,
     * titled with the app name. A non-numeric key stops the loop silently, and entries scheduled
     * before it remain.
     */
    public static void scheduleLocalNotification(HashMap<String,String> notifys) {
        try {
            AlarmHelper aHelper = new AlarmHelper(theActivity);
            aHelper.unScheduleNotification();
            Iterator<Map.Entry<String, String>> it = notifys.entrySet().iterator();
            int pos = 1;
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.SECOND, Integer.parseInt(entry.getKey()));
                String title = getContext().getString(AppConfig.appnameRes);
                aHelper.scheduleNotification(pos++, title, entry.getValue(), cal);
            }
        }catch(Exception e){

        }
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the Cocos2dx context; this value is used as
     * device_id in every SDK config and as the id field in SendRecordAsync.
     */
    public static String androidId()
    {
        return Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppPackageName()
    {
        return getContext().getPackageName();
    }

    public static void rateApp()
    {
        // Posted to mHandler so startActivity runs on that looper. The store URL is built by
        // marketUrl from this app's package name.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    String _marketUrl = AppConfig.paramConfig.marketUrl.getUrl(Cocos2dxActivity.getContext().getPackageName());
                    Cocos2dxActivity.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_marketUrl)));
                }
                catch (Exception e)
                {
                    if (e != null && e.getMessage() != null) Log.e(TAG, e.getMessage());
                }
            }
        });
    }

    public static void goUpdate(String url)
    {
        Uri uri=Uri.parse(url);
        Intent it=new Intent(Intent.ACTION_VIEW,uri);
        theActivity.startActivity(it);
    }

    /**
     * Takes a package name and returns true only when PackageManager can find that package
     * installed.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Does nothing when the target package is this app itself. Otherwise it shows a dialog whose
     * OK button launches the target app if it is installed, or opens url otherwise.
     */
    public static void handleTransferUpdate(final String url, final String packageName)
    {
        if (!getAppPackageName().equals(packageName)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(theActivity);
                        builder.setTitle(theActivity.getString(R.string.update_title));
                        builder.setMessage(String.format(theActivity.getString(R.string.update_message), theActivity.getString(AppConfig.appnameRes)));
                        builder.setPositiveButton(theActivity.getString(R.string.update_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                boolean app_installed = theActivity.appInstalledOrNot(packageName);
                                if (app_installed) {
                                    Intent LaunchIntent = theActivity.getPackageManager()
                                            .getLaunchIntentForPackage(packageName);
                                    theActivity.startActivity(LaunchIntent);
                                } else {
                                    theActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                }
                            }
                        });
                        builder.show();
                    } catch (Exception e) {
                        if (e != null && e.getMessage() != null) Log.e(TAG, e.getMessage());
                    }
                }
            });
        }
    }

    public static void contactUS(String strEmail, String strUserId, String strUserName, String strVersion, String strPrefix)
    {
        try
        {
            Uri uri=Uri.parse("mailto:"+ strEmail);

            Intent it=new Intent(Intent.ACTION_VIEW, uri);
            // For example, prefix "VIP", app name "Forest" and version "1.2" give the subject
            // "[VIP]Forest(1.2) Feedback".
            String strTitle = "["+ strPrefix+"]" + AppConfig.appname+"("+strVersion+") Feedback";
            // The positional placeholders fill in the nickname, the Facebook id and the version,
            // in that order, whatever order the parameters have.
            String strText = String.format("Nick name: %1$s\nFacebook id: %2$s\nCurrent Version: %3$s", strUserName, strUserId, strVersion);
            it.putExtra(Intent.EXTRA_SUBJECT, strTitle);
            it.putExtra(Intent.EXTRA_TEXT, strText);
            theActivity.startActivity(it);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void contactUS(String strEmail, String strTitle, String strText)
    {
        try
        {
            Uri uri=Uri.parse("mailto:"+ strEmail);

            Intent it=new Intent(Intent.ACTION_VIEW, uri);
            it.putExtra(Intent.EXTRA_SUBJECT, strTitle);
            it.putExtra(Intent.EXTRA_TEXT, strText);
            theActivity.startActivity(it);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns "Portrait" or "Landscape" for those two configuration values and "Unknown" for
     * anything else.
     */
    public static String getDeviceOrientation()
    {
        Configuration config = getContext().getResources().getConfiguration();
        return (config.orientation == Configuration.ORIENTATION_PORTRAIT ? "Portrait" : (config.orientation == Configuration.ORIENTATION_LANDSCAPE ? "Landscape" : "Unknown"));
    }

    /**
     * Tries the Facebook-app URI first and opens webUrl only when starting that activity throws,
     * for example when no installed app handles the URI.
     */
    public static void RedirectToPageOnFacebook(String fbCommand, String webUrl)
    {
        boolean success = true;
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fbCommand));
            theActivity.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            success = false;
        }
        if (!success)
        {
            try
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                theActivity.startActivity(intent);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns each pair of hex digits into one char. For example, "4142" gives 0x41 and 0x42, which
     * is "AB". An odd-length input throws StringIndexOutOfBoundsException on the last single
     * digit, and a non-hex pair throws NumberFormatException.
     */
    public static String FromHexString(String hexStr){
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < hexStr.length(); i += 2) {
            String str = hexStr.substring(i, i+2);
            output.append((char)Integer.parseInt(str, 16));
        }
        return output.toString();
    }

    /**
     * With onlyOnce, a command is sent only the first time: the app's preferences remember it. The
     * POST runs on a new thread, and its response, including a failure status, is ignored.
     */
    public static void SendRecordAsync(final String command, boolean onlyOnce)
    {
        if (onlyOnce)
        {
            // The command string itself is the preference key. The flag is written before the
            // request is sent, so a request that fails is still marked as sent.
            SharedPreferences prefs = getContext().getSharedPreferences("SendRecordAsync.sent", Context.MODE_PRIVATE);
            if (prefs.getBoolean(command, false))
                return;
            prefs.edit().putBoolean(command, true).commit();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // For example, the command "api/open" posts to the native server base plus
                // "/api/open" with a single form field, id, set to androidId().
                String httpUrl = GetServerURL() + "/" + command;
                HttpPost httpRequest =new HttpPost(httpUrl);
                List <NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("id", ForestMania.androidId()));
                try
                {
                    HttpEntity httpEntity = new UrlEncodedFormEntity(params,"UTF-8");
                    httpRequest.setEntity(httpEntity);
                    HttpClient httpClient = new DefaultHttpClient();
                    httpClient.execute(httpRequest);
                    Log.w(TAG, "Finished");
                }
                catch(Exception e){ if (e != null && e.getMessage() != null) Log.e(TAG, e.getMessage());  }
            }
        }).start();
    }

    /**
     * Blocks the calling thread for the whole request. It returns "" for any non-200 status or any
     * exception, so an empty body and a failure look the same.
     */
    public static String getHTML(String urlToRead)
    {
        HttpGet httpRequest = new HttpGet(urlToRead);
        try
        {
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpRequest);

            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
                String strResult = EntityUtils.toString(httpResponse.getEntity());
                return strResult;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    public static int  getAndroidVersion()
    {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static String getIAPPlatform()
    {
        return AppConfig.paramConfig.PREFER_IAP;
    }

    /**
     * The dialog is built on mHandler's thread. The OK handler queues the native
     * DidSyncUserAccount on the GL thread with runOnGLThread instead of calling it directly, and
     * then dismisses the dialog.
     */
    public static void handleAccountSync(final String title, final String message)
    {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(theActivity);
                    builder.setTitle(title);
                    builder.setMessage(message);
                    builder.setPositiveButton(theActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            theActivity.runOnGLThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    DidSyncUserAccount();
                                }
                            });

                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
                catch (Exception e)
                {
                    if (e != null && e.getMessage() != null) Log.e(TAG, e.getMessage());
                }
            }
        });
    }

    public static void ShowOfferWall()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }


    public static void CheckOfferWallReward()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Check offer wall reward!");
            }
        }).start();
    }

    /**
     * Returns "" when the package lookup fails; the GET_META_DATA flag does not affect
     * versionName.
     */
    public static String getPackageVersion()
    {
        String version = "";
        try
        {
            PackageInfo pInfo = theActivity.getPackageManager().getPackageInfo(theActivity.getPackageName(), PackageManager.GET_META_DATA);
            version = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e1)
        {
            Log.e(theActivity.getClass().getSimpleName(), "Name not found", e1);
        }
        return version;
    }

    /**
     * elapsedRealtime counts time since boot, including deep sleep. Integer division truncates, so
     * 90500 ms gives 90.
     */
    static long getSysUpTime()
    {
        return SystemClock.elapsedRealtime() / 1000;
    }



    /**
     * Returns a new random UUID string on every call.
     */
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }

    // Instantiates the class named by "class" and sets its public fields from the remaining keys
    protected Object createObjectFromJson (JSONObject config)
    {
        Object o;
        try
        {
            // The class needs a public no-argument constructor. Each other key must match a public
            // field exactly, and the JSON value type (String, Boolean and so on) must fit the
            // field type. Any mismatch throws, and the whole object is discarded as null. For
            // example, {"class":X,"device_id":"abc"} yields a new X with device_id set to "abc".
            String className = (String) config.get("class");
            o = Class.forName(className).newInstance();
            Class<?> cl = o.getClass();

            Iterator<?> keys = config.keys();
            while (keys.hasNext())
            {
                String name = (String) keys.next();
                if (!name.equals("class"))
                {
                    Object value = config.get(name);
                    Field f = cl.getField (name);
                    f.set (o, value);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            o = null;
        }
        return o;
    }


    private void checkForCrashes() {

        String hockeyAppID = AppConfig.paramConfig.HOCKEY_APP_ID;
        // A null or empty id only logs an error, so crash reports are not registered with
        // HockeyApp.
        if (hockeyAppID != null && !hockeyAppID.isEmpty()) {
            CrashManager.register(this, hockeyAppID);
        } else {
            Log.e(TAG, "The Hockey App ID is invalid.");
        }
    }

    /**
     * Opens the URL inside the app's own WebviewActivity, passing it as the "url" extra.
     */
    public static void OpenAvocadoUrl(String url)
    {
        Intent i = new Intent(theActivity, WebviewActivity.class);
        i.putExtra("url", url);
        theActivity.startActivity(i);
    }

    public static void showWebview(String url)
    {
        // Delegates to openUrl, so the URL opens in an external app through ACTION_VIEW, not in
        // WebviewActivity.
        openUrl(url);
    }

    /**
     * Open a URL in External Browser
     *
     * @param url   the URL to be opened
     */
    public static void openUrl(String url) {
        Uri uri=Uri.parse(url);
        Intent it=new Intent(Intent.ACTION_VIEW, uri);
        theActivity.startActivity(it);
    }

    /**
     * Called by the push receiver while this listener is registered, between onResume and onPause.
     * It forwards to the same native entry point that handlePushNotification uses for stored data.
     */
    @Override
    public void onPushOpen(String pnType, String pnData)
    {
        AddPushNotificationInstances (pnType, pnData);
    }

    public static boolean isNetworkConnected() {
        // Returns true for a network that is connected or still connecting, and false when no
        // active network exists.
        ConnectivityManager cm = (ConnectivityManager)theActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
    // JNI Interfaces

    private static native boolean IsExistingUser();
    /**
     * These methods are implemented in the game's native library. GetServerURL is the base for the
     * payment verify URLs and for SendRecordAsync.
     */
    private static native String GetServerURL();
    private static native void DidVersionInfoGet(int versionType, boolean must_update, String aDownloadUrl);
    private static native void DidSyncUserAccount();
    /**
     * This is an instance method, unlike its neighbours; onCreate calls it with the HockeyApp
     * files path.
     */
    private native void setUpBreakpad(String dumpFilesPath);
    private static native void InitializeDeepLink(String type, String data);
    private static native void SetAudioMute(boolean bMute);

    // Push Notification

    private static native void AddPushNotificationInstances(String pnType, String pnData);

    /**
     * InitializeRewardedVideo reads IsRewardedVideoSupported and GetRewardedVideoType to choose
     * the rewarded-video backend.
     */
    private static native boolean IsRewardedVideoSupported();
    private static native String GetRewardedVideoType();
    private static native boolean IsRewardedVideoMediationFyberUsed();
    private static native String GetAdMobUnitId();

    /**
     * Supplies the google_public_key field of the Google Play payment config.
     */
    private static native String GetBase64GooglePublicKey();
}
