/*
 * Base for Robolectric ad tests. Shadows replace the channel's onAdFinished hook and the native
 * listener methods, so each report becomes a short string in the shared calls list, e.g. "try
 * admob A" or "end admob 7 0". setUpAds resets the ZenAdManager singleton, builds an activity and
 * initializes ZenSDK with both thread hooks posting to the main looper. Tests then run that looper
 * with idle or idleMs and read calls. The helpers register AdMob and Chartboost channels with
 * fixed arguments.
 */
package com.brilano.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.brilano.zensdk.ZenGameListener;
import com.brilano.zensdk.ZenSDK;
import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdRequest;
import com.torreno.ad.ZenInterstitialAdListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/** Records what the ad code reports to the game (natives, on the GL thread = main looper). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AdTestBase.ShadowAdChannel.class, AdTestBase.ShadowAdListener.class})
public abstract class AdTestBase
{
    // Static because the shadow methods are static; it is shared by every test and cleared in
    // setUpAds.
    static final List<String> calls = new ArrayList<>();
    Activity activity;
    ZenAdManager manager;

    @Implements(ZenSDKAdChannel.class)
    public static class ShadowAdChannel
    {
        @Implementation
        protected static void onAdFinished(String channel, int flag, int result)
        {
            // result is the int code; in the tests a shown ad ends with 0 and a failed
            // cross-promote with 1.
            calls.add("end " + channel + " " + flag + " " + result);
        }
    }

    @Implements(ZenInterstitialAdListener.class)
    public static class ShadowAdListener
    {
        @Implementation
        protected static void nativeOnShowAdSucceeded(String channel, int flag, String unit, int[] loaded)
        {
            calls.add("shown " + channel + " " + flag + " " + unit + " " + Arrays.toString(loaded));
        }

        @Implementation
        protected static void nativeOnTryLoadAd(String channel, String unit)
        {
            calls.add("try " + channel + " " + unit);
        }

        @Implementation
        protected static void nativeOnLoadAdSucceeded(String channel, String unit, int ms)
        {
            calls.add("loaded " + channel + " " + unit);
        }

        @Implementation
        protected static void nativeOnLoadAdFailed(String channel, String unit, String reason)
        {
            calls.add("nofill " + channel + " " + unit);
        }

        @Implementation
        protected static void nativeOnShowAdFailed(String channel, int flag)
        {
            calls.add("showFailed " + channel + " " + flag);
        }
    }

    @Before
    public void setUpAds()
    {
        // Clearing the private mInstance field makes getInstance build a new manager, so channels
        // registered by an earlier test do not carry over.
        ReflectionHelpers.setStaticField(ZenAdManager.class, "mInstance", null);
        manager = ZenAdManager.getInstance();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Handler main = new Handler(Looper.getMainLooper());
        // Both hooks post to the main looper, so no report reaches calls until the test idles it.
        ZenSDK.Initialize(activity, activity, new ZenGameListener()
        {
            public void runOnJavaThread(Runnable r) { main.post(r); }

            public void runOnGLThread(Runnable r) { main.post(r); }
        });
        // Drops any reports from setup, so each test sees only its own.
        calls.clear();
    }

    @After
    public void tearDownAds()
    {
        // Resets the static no-fill switches and the erasegame.canShowAdImmediately property, so
        // one test's settings do not reach the next.
        AdRequest.setNoFill(false);
        Chartboost.setNoFill(false);
        System.clearProperty("erasegame.canShowAdImmediately");
    }

    static void idle()
    {
        idleMs(1000);
    }

    static void idleMs(long ms)
    {
        // idleFor also advances the looper clock, so delayed posts, like retry delays, become due
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** AdMob units asked to load since the last call, in order: "A,B". */
    static String tries()
    {
        List<String> units = new ArrayList<>();
        for (String call : calls) {
            // Keeps only AdMob try reports and cuts the 10-character "try admob " prefix: [try
            // admob A, loaded admob A, try admob B] gives "A,B".
            if (call.startsWith("try admob "))
                units.add(call.substring(10));
        }
        // Clears every report, not only tries, so each call returns only what is new.
        calls.clear();
        return String.join(",", units);
    }

    /** Registers an AdMob channel whose units are given highest priority first. */
    ZenAdChannelAdMob admob(String... units)
    {
        ZenAdChannelAdMob admob = new ZenAdChannelAdMob();
        // Priority is units.length - i: for ("A","B","C") that is 3, 2, 1, so the first unit ranks
        // highest; the two 1s are its delay and try count.
        for (int i = 0; i < units.length; i++)
            admob.insertInterstitialController(activity, units[i], 1, 1, units.length - i);
        manager.registerAdChannel(admob, 1);
        return admob;
    }

    ZenAdChannelChartboost chartboost()
    {
        ZenAdChannelChartboost chartboost = new ZenAdChannelChartboost(activity, "app", "sig");
        manager.registerAdChannel(chartboost, 1);
        return chartboost;
    }
}
