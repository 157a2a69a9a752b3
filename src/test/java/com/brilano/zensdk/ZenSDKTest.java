package com.brilano.zensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;

import com.brilano.ad.ZenAdManager;
import com.brilano.ad.ZenSDKAdChannel;
import com.brilano.payment.v1.ZenPaymentChannelBaseV1;
import com.brilano.payment.v1.ZenPaymentChannelConfigV1;
import com.brilano.payment.v1.ZenPaymentChannelManagerConfigV1;
import com.brilano.payment.v1.ZenPaymentListenerV1;
import com.brilano.rewardedvideo.SupersonicRewardedVideo;
import com.brilano.rewardedvideo.ZenRewardedVideoManager;
import com.brilano.social.ZenSocialSDKAdapter;
import com.brilano.social.ZenSocialSDKAdapterConfig;
import com.torreno.erasegame.AppConfig;
import com.torreno.erasegame.ForestMania;
import com.torreno.erasegame.ForestManiaTest;
import com.torreno.erasegame.ParamConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ZenSDKTest
{
    /**
     * Shared by all three recording fakes; each entry is the fake's prefix, one space and the
     * callback name, e.g. "payment resume", which is the format eventsOf splits. Being static,
     * setUp must clear it before each test.
     */
    static List<String> events = new ArrayList<String>();

    /**
     * Registered by class name through channel_class_name rather than as an instance, so the SDK
     * has to create it itself; its init call then opens the expected payment sequence.
     */
    public static class RecordingChannel extends ZenPaymentChannelBaseV1
    {
        public void init(ZenPaymentChannelConfigV1 config, Activity context, ZenPaymentListenerV1 listener) { events.add("payment init"); }
        public void onCreate(Bundle savedInstanceState) { events.add("payment create"); }
        public void onStart() { events.add("payment start"); }
        public void onResume() { events.add("payment resume"); }
        public void onPause() { events.add("payment pause"); }
        public void onStop() { events.add("payment stop"); }
        public void onDestroy() { events.add("payment destroy"); }
        public void onNewIntent(Intent intent) { events.add("payment intent"); }
        /**
         * Returns false after recording; the test only checks that the result reached the channel.
         */
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) { events.add("payment result"); return false; }
        public void requestProducts(String[] skuArray) { }
        public void purchase(String strSku) { }
    }

    /**
     * init records nothing, so the expected social sequence starts at create, unlike the payment
     * one.
     */
    static class RecordingAdapter implements ZenSocialSDKAdapter
    {
        public void init(ZenSocialSDKAdapterConfig config, Activity activity) { }
        public void onCreate(Bundle savedInstanceState) { events.add("social create"); }
        public void onStart() { events.add("social start"); }
        public void onResume() { events.add("social resume"); }
        public void onPause() { events.add("social pause"); }
        public void onStop() { events.add("social stop"); }
        public void onDestroy() { events.add("social destroy"); }
        public void onNewIntent(Intent intent) { events.add("social intent"); }
        public void onActivityResult(int requestCode, int resultCode, Intent data) { events.add("social result"); }
    }

    /**
     * Ad queries report not ready and show calls do nothing, so only lifecycle, back and
     * orientation callbacks reach the events list.
     */
    static class RecordingAdChannel extends ZenSDKAdChannel
    {
        public String getChannelName() { return "recording"; }
        public boolean isAdReady() { return false; }
        public boolean isCrossPromoteSupported() { return false; }
        public void showAd(int iFlag) { }
        public void showAdWhenReady(int iFlag) { }
        public void showCrossPromoteAd(int iFlag) { }
        public void loadAd() { }
        public void showBannerAd(boolean landscape, boolean portrait) { }
        public void hideBannerAd() { }
        public int[] queryBannerAdStateByChannel() { return null; }
        public void onOrientationChanged() { events.add("ad orientation"); }
        public void onStart() { events.add("ad start"); }
        public void onResume() { events.add("ad resume"); }
        public void onPause() { events.add("ad pause"); }
        public void onStop() { events.add("ad stop"); }
        public void onDestroy() { events.add("ad destroy"); }
        public void onBackPressed() { events.add("ad back"); }
        public void onShowAdFailed(int iFlag) { }
    }

    private Application app;

    @Before
    public void setUp()
    {
        events.clear();
        app = RuntimeEnvironment.getApplication();
        // Nulling these singletons makes the next launch or getInstance build fresh managers, and
        // lets the rewarded-video tests assert null for an SDK that was not started.
        ReflectionHelpers.setStaticField(ZenAdManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ZenSDK.class, "m_fyber", null);
        ReflectionHelpers.setStaticField(ZenSDK.class, "m_appLovinRewardedVideo", null);
        ReflectionHelpers.setStaticField(ZenRewardedVideoManager.class, "mInstance", null);
    }

    @After
    public void tearDown()
    {
        // These feed ShadowForestMania's IsRewardedVideoSupported and GetRewardedVideoType; left
        // set, they would leak into later tests in the same JVM.
        System.clearProperty("erasegame.rewardedVideoSupported");
        System.clearProperty("erasegame.rewardedVideoType");
        // Tests change a field of paramConfig or replace it, so a fresh default is restored.
        AppConfig.paramConfig = new ParamConfig();
    }

    /**
     * Keeps events starting with part and strips the prefix and its separating space: with part
     * "ad", "ad pause" becomes "pause". Matching is plain startsWith, so no part name may be a
     * prefix of another.
     */
    private List<String> eventsOf(String part)
    {
        List<String> ret = new ArrayList<String>();
        for (String event : events) {
            if (event.startsWith(part))
                ret.add(event.substring(part.length() + 1));
        }
        return ret;
    }

    @Test
    public void lifecycleReachesEveryAdapterChannelAndTheAdManager()
    {
        // A full launch installs the game's own social managers and payment channels before any
        // fake is added.
        ActivityController<ForestMania> controller = Robolectric.buildActivity(ForestMania.class).setup();
        ForestMania activity = controller.get();
        List<?> social = ReflectionHelpers.getStaticField(ZenSDK.class, "m_socialManagers");
        List<?> payment = ReflectionHelpers.getStaticField(ZenSDK.class, "m_paymentChannels");
        // Index 1 of the social list and index 0 of the payment list are ZenSocialSDKFacebook and
        // ZenPaymentChannelGooglePlayV1, per the order ForestManiaTest checks; each must hold its
        // helper after start.
        assertNotNull(ReflectionHelpers.getField(social.get(1), "m_uiHelper"));
        assertNotNull(ReflectionHelpers.getField(payment.get(0), "mHelper"));

        // The fakes arrive after the activity's create, start and resume, so they miss those.
        // ZenSDK.onCreate(null) below delivers create by hand, which is why the expected sequences
        // open with init or create and then pause.
        ZenSDK.AddSocialManagers(Collections.<ZenSocialSDKAdapter>singletonList(new RecordingAdapter()));
        ZenPaymentChannelConfigV1 channelConfig = new ZenPaymentChannelConfigV1();
        channelConfig.channel_class_name = RecordingChannel.class.getName();
        channelConfig.selected = true;
        ZenPaymentChannelManagerConfigV1 config = new ZenPaymentChannelManagerConfigV1();
        config.enable = true;
        config.AddChannelConfig(channelConfig);
        // The config is enabled and its channel selected; the recording channel's init is expected
        // first in the payment events.
        ZenSDK.AddPaymentChannelsFromConfig(config);
        // The ad channel gets no create call, so its sequence starts at pause.
        ZenAdManager.getInstance().registerAdChannel(new RecordingAdChannel(), 1);
        ZenSDK.onCreate(null);

        // A background round trip: pause, stop, start (through restart) and resume should each
        // reach every part once.
        controller.pause().stop().restart().resume();
        // onActivityResult is protected on Activity, so it is called reflectively with request
        // code 1, RESULT_OK and null data. The ad fake has no result callback, so only payment and
        // social record it.
        ReflectionHelpers.callInstanceMethod(activity, "onActivityResult", ClassParameter.from(int.class, 1),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, null));
        // Reaches payment and social as "intent"; the ad fake has no intent callback.
        controller.newIntent(new Intent());
        // Only the ad channel records the back press.
        activity.onBackPressed();
        // A copy of the current configuration, so that only the orientation differs.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(landscape);
        // Sent twice with the same orientation, yet the expected ad sequence holds a single
        // "orientation" entry.
        activity.onConfigurationChanged(landscape);
        controller.pause().stop().destroy();

        // Social and payment share this sequence, apart from payment's leading init.
        String carried = "[create, pause, stop, start, resume, result, intent, pause, stop, destroy]";
        assertEquals("[init, create, pause, stop, start, resume, result, intent, pause, stop, destroy]", eventsOf("payment").toString());
        assertEquals(carried, eventsOf("social").toString());
        assertEquals("[pause, stop, start, resume, back, orientation, pause, stop, destroy]", eventsOf("ad").toString());
    }

    private void launchWithRewardedVideo(String type)
    {
        System.setProperty("erasegame.rewardedVideoSupported", "true");
        System.setProperty("erasegame.rewardedVideoType", type);
        Robolectric.buildActivity(ForestMania.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rewardedVideoStartsTheSdkOfItsType()
    {
        launchWithRewardedVideo("fyber");
        assertNotNull(ReflectionHelpers.getStaticField(ZenSDK.class, "m_fyber"));
        assertNull(ReflectionHelpers.getStaticField(ZenSDK.class, "m_appLovinRewardedVideo"));

        // setUp nulls the fields only once per test, so the fyber field is still set here and only
        // the applovin field is asserted.
        launchWithRewardedVideo("applovin");
        assertNotNull(ReflectionHelpers.getStaticField(ZenSDK.class, "m_appLovinRewardedVideo"));

        launchWithRewardedVideo("supersonic");
        // Supersonic is expected not in a ZenSDK field but as the adapter of
        // ZenRewardedVideoManager.
        Object adapter = ReflectionHelpers.getField(ZenRewardedVideoManager.getInstance(), "m_adapter");
        assertTrue(adapter instanceof SupersonicRewardedVideo);
    }

    @Test
    public void rewardedVideoOfAnUnknownTypeOrUnsupportedStartsNothing()
    {
        launchWithRewardedVideo("unknown");
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            logged |= item.msg.equals("invalid rewarded video type:unknown");
        assertTrue(logged);

        // Unsupported wins over a known type: no SDK field and no manager adapter may be set.
        // These fields are still null because the unknown launch above set none.
        System.setProperty("erasegame.rewardedVideoSupported", "false");
        System.setProperty("erasegame.rewardedVideoType", "fyber");
        Robolectric.buildActivity(ForestMania.class).setup();
        assertNull(ReflectionHelpers.getStaticField(ZenSDK.class, "m_fyber"));
        assertNull(ReflectionHelpers.getStaticField(ZenSDK.class, "m_appLovinRewardedVideo"));
        assertNull(ReflectionHelpers.getField(ZenRewardedVideoManager.getInstance(), "m_adapter"));
    }

    @Test
    public void adjustTracksOnlyWithAManifestTokenAndEventTokens()
    {
        // Null event tokens alone must leave Adjust out; with defaults, ForestManiaTest expects
        // both AdjustTrackingProvider and FlurryTrackingProvider.
        AppConfig.paramConfig.ADJUST_EVENT_TOKENS = null;
        Robolectric.buildActivity(ForestMania.class).setup();
        assertEquals("[FlurryTrackingProvider]", ForestManiaTest.classNames(ZenSDK.class, "m_trackingProviders"));

        // Tokens are restored and the AdjustAppToken manifest meta-data is removed instead, so a
        // missing app token alone must also drop Adjust.
        AppConfig.paramConfig = new ParamConfig();
        // Edits the installed package's application info, and the next launch must see the removal
        // for the assertion to hold.
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.remove("AdjustAppToken");
        Robolectric.buildActivity(ForestMania.class).setup();
        assertEquals("[FlurryTrackingProvider]", ForestManiaTest.classNames(ZenSDK.class, "m_trackingProviders"));
    }
}
