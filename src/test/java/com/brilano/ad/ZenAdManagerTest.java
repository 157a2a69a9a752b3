package com.brilano.ad;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brilano.zensdk.ZenSDK;
import com.chartboost.sdk.Chartboost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ZenAdManagerTest extends AdTestBase
{
    @Test
    public void registersEachNameOnceLoadsEveryChannelAndSelectsAReadyOne()
    {
        ZenAdChannelAdMob admob = admob("A");
        chartboost();
        manager.registerAdChannel(new ZenAdChannelAdMob(), 9);
        assertSame(admob, manager.getAdChannel("admob"));
        assertNull(manager.trySelectAdReadyChannel());

        Chartboost.setNoFill(true);
        manager.loadAdInAllChannels();
        idle();

        assertSame(admob, manager.trySelectAdReadyChannel());
        assertTrue(calls.containsAll(asList("loaded admob A", "nofill chartboost Default")));
    }

    @Test
    public void informShowAdFailedTellsOnlyChannelsWithoutAReadyAd()
    {
        ZenAdChannelAdMob admob = admob("A");
        chartboost();
        Chartboost.setNoFill(true);
        manager.loadAdInAllChannels();
        idle();
        // admob: A ready, B never loaded (told of a failed show, it would load B)
        admob.insertInterstitialController(activity, "B", 1, 1, 0);
        Chartboost.setNoFill(false);
        calls.clear();

        manager.informChannelShowAdFailed(5);
        idle();

        assertTrue(calls.contains("try chartboost Default"));
        assertEquals("", tries());
    }

    @Test
    public void lifecycleAndOrientationReachEveryChannel()
    {
        List<String> seen = new ArrayList<>();
        manager.registerAdChannel(new RecordingChannel("x", seen), 1);
        manager.registerAdChannel(new RecordingChannel("y", seen), 2);

        ZenSDK.onStart();
        ZenSDK.onResume();
        ZenSDK.onPause();
        ZenSDK.onStop();
        ZenSDK.onDestory();
        ZenSDK.onBackPressed();
        ZenSDK.onOrientationChanged();

        Collections.sort(seen);
        assertEquals(asList("x back", "x destroy", "x orientation", "x pause", "x resume", "x start", "x stop",
                "y back", "y destroy", "y orientation", "y pause", "y resume", "y start", "y stop"), seen);
    }

    @Test
    public void showAdWhenReadyAnswersNotReadyThenShowsOnLoadUnlessTheGameForbids()
    {
        for (boolean allowed : new boolean[] {true, false}) {
            System.setProperty("erasegame.canShowAdImmediately", String.valueOf(allowed));
            for (ZenSDKAdChannel channel : new ZenSDKAdChannel[] {admob("A"), chartboost()}) {
                String name = channel.getChannelName();
                calls.clear();
                channel.showAdWhenReady(4);
                idle();

                assertEquals("end " + name + " 4 2", calls.get(0));
                assertEquals(allowed, calls.contains("end " + name + " 4 0"));
                assertEquals(!allowed, calls.containsAll(asList("end " + name + " 4 1", "showFailed " + name + " 4")));
            }
        }
    }

    private static class RecordingChannel extends ZenSDKAdChannel
    {
        private final String m_name;
        private final List<String> m_seen;

        RecordingChannel(String name, List<String> seen) { m_name = name; m_seen = seen; }

        @Override public String getChannelName() { return m_name; }
        @Override public boolean isAdReady() { return false; }
        @Override public boolean isCrossPromoteSupported() { return false; }
        @Override public void showAd(int flag) {}
        @Override public void showAdWhenReady(int flag) {}
        @Override public void showCrossPromoteAd(int flag) {}
        @Override public void loadAd() {}
        @Override public void showBannerAd(boolean landscape, boolean portrait) {}
        @Override public void hideBannerAd() {}
        @Override public int[] queryBannerAdStateByChannel() { return null; }
        @Override public void onShowAdFailed(int flag) {}
        @Override public void onOrientationChanged() { m_seen.add(m_name + " orientation"); }
        @Override public void onStart() { m_seen.add(m_name + " start"); }
        @Override public void onResume() { m_seen.add(m_name + " resume"); }
        @Override public void onPause() { m_seen.add(m_name + " pause"); }
        @Override public void onStop() { m_seen.add(m_name + " stop"); }
        @Override public void onDestroy() { m_seen.add(m_name + " destroy"); }
        @Override public void onBackPressed() { m_seen.add(m_name + " back"); }
    }
}
