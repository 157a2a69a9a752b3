/*
 * All state is static, so one activity and one game listener serve the whole process. Initialize
 * must run before payment channels are added or work is posted to the game's threads, since both
 * use what it stores. Payment channels are built by reflection, given the shared payment listener,
 * and then driven on the UI thread by RequestProducts and Purchase; their results cross to the GL
 * thread before reaching native code. Lifecycle calls reach social adapters first, then payment
 * channels, and then, from onStart through onDestory, the ad manager.
 */
package com.brilano.zensdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.brilano.ad.ZenAdManager;
import com.brilano.payment.v1.ZenPaymentChannelBaseV1;
import com.brilano.payment.v1.ZenPaymentChannelConfigV1;
import com.brilano.payment.v1.ZenPaymentChannelManagerConfigV1;
import com.brilano.payment.v1.ZenPaymentListenerV1;
import com.brilano.payment.v1.ZenPaymentPurchaseDataV1;
import com.brilano.payment.v1.ZenPaymentSkuDataV1;
import com.brilano.social.ZenSocialSDKAdapter;
import com.brilano.tracking.ITrackingProvider;
import com.fyber.Fyber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Joins the game to its SDKs: keeps the tracking providers, social adapters and payment channels,
 * carries the activity's lifecycle to them and to the ad manager, and runs work on the game's
 * threads.
 */
public class ZenSDK
{
    private static String TAG = "zensdk";

    private static Activity m_activity;
    private static ZenGameListener m_listener;
    /**
     * Used only by AsyncRunOnUiThreadDelayed, which posts straight to the main looper instead of
     * going through the game listener.
     */
    private static Handler m_handler = new Handler(Looper.getMainLooper());

    private static List<ITrackingProvider> m_trackingProviders = new ArrayList<ITrackingProvider>();
    private static List<ZenSocialSDKAdapter> m_socialManagers = new ArrayList<ZenSocialSDKAdapter>();
    private static List<ZenPaymentChannelBaseV1> m_paymentChannels = new ArrayList<ZenPaymentChannelBaseV1>();

    private static AppLovinIncentivizedInterstitial m_appLovinRewardedVideo;
    private static Fyber m_fyber;

    // hands each payment result to the game on the GL thread
    private static ZenPaymentListenerV1 m_paymentListener = new ZenPaymentListenerV1()
    {
        // Returns at once; native code later receives the same map object, not a copy, on the GL
        // thread.
        @Override
        public void onReceiveProducts(final int code, final Map<String, ZenPaymentSkuDataV1> products, final String msg)
        {
            AsyncRunOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // ZenSDK.onReceiveProducts is native, so each payment result reaches native
                    // code on the GL thread.
                    ZenSDK.onReceiveProducts(code, products, msg);
                }
            });
        }

        @Override
        public void onPurchaseFinished(final int code, final ZenPaymentPurchaseDataV1 purchase, final String msg)
        {
            AsyncRunOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    ZenSDK.onPurchaseFinished(code, purchase, msg);
                }
            });
        }

        @Override
        public void onVerifyFinished(final int code, final ZenPaymentPurchaseDataV1 purchase, final String msg)
        {
            AsyncRunOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    ZenSDK.onVerifyFinished(code, purchase, msg);
                }
            });
        }
    };

    /**
     * Clears all three lists, so a second call drops every provider, adapter and channel added
     * before; the AppLovin and Fyber instances are left as they are.
     */
    public static void Initialize(Context context, Activity activity, ZenGameListener listener)
    {
        m_activity = activity;
        m_listener = listener;

        m_trackingProviders.clear();
        m_socialManagers.clear();
        m_paymentChannels.clear();
    }

    public static void AddTrackingProviders(List<ITrackingProvider> trackingProviders)
    {
        m_trackingProviders.addAll(trackingProviders);
    }

    public static void AddSocialManagers(List<ZenSocialSDKAdapter> socialManagers)
    {
        m_socialManagers.addAll(socialManagers);
    }

    /**
     * Each selected, non-null config is built from channel_class_name, which must name a
     * ZenPaymentChannelBaseV1 subclass with an accessible no-argument constructor. init runs
     * before the add, so a channel whose build or init throws is logged and left out, while the
     * others still load.
     */
    public static void AddPaymentChannelsFromConfig(ZenPaymentChannelManagerConfigV1 config)
    {
        if (!config.enable)
            return;

        for (ZenPaymentChannelConfigV1 channelConfig : config.channels) {
            if (channelConfig == null || !channelConfig.selected)
                continue;

            try {
                ZenPaymentChannelBaseV1 channel = (ZenPaymentChannelBaseV1) Class.forName(channelConfig.channel_class_name).newInstance();
                channel.init(channelConfig, m_activity, m_paymentListener);
                m_paymentChannels.add(channel);
                ZenLog.print(TAG, "payment channel \"" + channelConfig.channel_class_name + "\" is added.");
            } catch (Exception e) {
                ZenLog.print(TAG, "failed to add payment channel \"" + channelConfig.channel_class_name + "\": " + e);
            }
        }
    }

    /**
     * Every channel gets the same sku array on the UI thread; with no channels, nothing is
     * requested and no result arrives.
     */
    public static void RequestProducts(final String[] skuArray)
    {
        AsyncRunOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                for (ZenPaymentChannelBaseV1 channel : m_paymentChannels)
                    channel.requestProducts(skuArray);
            }
        });
    }

    /**
     * Every loaded channel is asked to buy the sku, so with two channels, two purchase flows
     * start.
     */
    public static void Purchase(final String sku)
    {
        AsyncRunOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                for (ZenPaymentChannelBaseV1 channel : m_paymentChannels)
                    channel.purchase(sku);
            }
        });
    }

    /**
     * Creates the AppLovin rewarded video for the activity and starts preloading; calling again
     * replaces the stored instance.
     */
    public static void InitializeRewardedVideoSdk(Activity activity)
    {
        m_appLovinRewardedVideo = AppLovinIncentivizedInterstitial.create(activity);
        m_appLovinRewardedVideo.preload();
    }

    public static void InitializeRewardedVideoMediationFyberSdk(Activity activity, String appId, String securityToken)
    {
        // Keeps the instance built from the app id, activity and security token, then starts it.
        m_fyber = Fyber.with(appId, activity).withSecurityToken(securityToken);
        m_fyber.start();
    }

    /* ------------------------------------------------------------------------------- */

    public static void onCreate(Bundle savedInstanceState)
    {
        // onCreate reaches adapters and channels but not the ad manager.
        for (ZenSocialSDKAdapter adapter : m_socialManagers)
            adapter.onCreate(savedInstanceState);
        for (ZenPaymentChannelBaseV1 channel : m_paymentChannels)
            channel.onCreate(savedInstanceState);
    }

    public static void onStart()
    {
        for (ZenSocialSDKAdapter adapter : m_socialManagers)
            adapter.onStart();
        for (ZenPaymentChannelBaseV1 channel : m_paymentChannels)
            channel.onStart();
        // The ad manager runs after the adapters and channels in each lifecycle call that reaches
        // it.
        ZenAdManager.getInstance().onStart();
    }

    public static void onResume()
    {
        for (ZenSocialSDKAdapter adapter : m_socialManagers)
            adapter.onResume();
        for (ZenPaymentChannelBaseV1 channel : m_paymentChannels)
            channel.onResume();
        ZenAdManager.getInstance().onResume();
    }

    public static void onPause()
    {
        for (ZenSocialSDKAdapter adapter : m_socialManagers)
            adapter.onPause();
        for (ZenPaymentChannelBaseV1 channel : m_paymentChannels)
            channel.onPause();
        ZenAdManager.getInstance().onPause();
    }

    public static void onStop()
    {
        for (ZenSocialSDKAdapter adapter : m_socialManagers)
            adapter.onStop();
        for (ZenPaymentChannelBaseV1 channel : m_paymentChannels)
            channel.onStop();
        ZenAdManager.getInstance().onStop();
    }

    /**
     * The lists are not cleared here, so adapters and channels stay registered until Initialize
     * runs again.
     */
    public static void onDestory()
    {
        for (ZenSocialSDKAdapter adapter : m_socialManagers)
            adapter.onDestroy();
        for (ZenPaymentChannelBaseV1 channel : m_paymentChannels)
            channel.onDestroy();
        ZenAdManager.getInstance().onDestroy();
    }

    /**
     * Every adapter and channel sees each result, and the channels' return values are not checked,
     * so a result one channel claims still reaches the others.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        for (ZenSocialSDKAdapter adapter : m_socialManagers)
            adapter.onActivityResult(requestCode, resultCode, data);
        for (ZenPaymentChannelBaseV1 channel : m_paymentChannels)
            channel.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The ad manager is not told of new intents.
     */
    public static void onNewIntent(Intent intent)
    {
        for (ZenSocialSDKAdapter adapter : m_socialManagers)
            adapter.onNewIntent(intent);
        for (ZenPaymentChannelBaseV1 channel : m_paymentChannels)
            channel.onNewIntent(intent);
    }

    /**
     * Back presses and orientation changes go only to the ad manager.
     */
    public static void onBackPressed()
    {
        ZenAdManager.getInstance().onBackPressed();
    }

    public static void onOrientationChanged()
    {
        ZenAdManager.getInstance().onOrientationChanged();
    }

    /* ------------------------------------------------------------------------------- */

    public static void AsyncRunOnGLThread(Runnable r)
    {
        // Needs the listener set by Initialize; called before then, it throws
        // NullPointerException.
        m_listener.runOnGLThread(r);
    }

    public static void AsyncRunOnUiThread(Runnable r)
    {
        // Runs through the game listener, not m_handler, so the game decides which thread and
        // when.
        m_listener.runOnJavaThread(r);
    }

    public static void AsyncRunOnUiThreadDelayed(Runnable r, long delayMillis)
    {
        // Bypasses the game listener and posts to the main looper after the delay, so it works
        // even before Initialize.
        m_handler.postDelayed(r, delayMillis);
    }

    /**
     * Native callbacks; within ZenSDK they are called only from the payment listener's GL-thread
     * runnables.
     */
    private static native void onReceiveProducts(int code, Map<String, ZenPaymentSkuDataV1> products, String msg);
    private static native void onPurchaseFinished(int code, ZenPaymentPurchaseDataV1 purchase, String msg);
    private static native void onVerifyFinished(int code, ZenPaymentPurchaseDataV1 purchase, String msg);
}
