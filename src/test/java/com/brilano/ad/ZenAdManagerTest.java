/*
 * Tests the ad manager, which keeps ad channels by name, loads every channel and selects one with
 * a ready ad. It uses the AdMob and Chartboost channels and the helpers from AdTestBase. Each test
 * runs queued work with idle and then checks the inherited calls log.
 */
package com.brilano.ad;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.chartboost.sdk.Chartboost;

import org.junit.Test;

public class ZenAdManagerTest extends AdTestBase
{
    @Test
    public void registersEachNameOnceLoadsEveryChannelAndSelectsAReadyOne()
    {
        ZenAdChannelAdMob admob = admob("A");
        chartboost();
        // Registering a second AdMob channel under the same name is ignored, so getAdChannel still
        // returns the first one despite the priority of 9.
        manager.registerAdChannel(new ZenAdChannelAdMob(), 9);
        assertSame(admob, manager.getAdChannel("admob"));
        // Nothing has loaded yet, so no channel is ready and selection returns null.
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

        // Chartboost holds no ready ad, so it is told and tries Default again. AdMob still has A
        // ready, so it is skipped and tries() stays empty.
        manager.informChannelShowAdFailed(5);
        idle();

        assertTrue(calls.contains("try chartboost Default"));
        assertEquals("", tries());
    }

    @Test
    public void showAdWhenReadyAnswersNotReadyThenShowsOnLoadUnlessTheGameForbids()
    {
        for (boolean allowed : new boolean[] {true, false}) {
            // This property decides whether a loaded ad may be shown at once. Both channels are
            // checked under each of the two settings.
            System.setProperty("erasegame.canShowAdImmediately", String.valueOf(allowed));
            for (ZenSDKAdChannel channel : new ZenSDKAdChannel[] {admob("A"), chartboost()}) {
                String name = channel.getChannelName();
                calls.clear();
                channel.showAdWhenReady(4);
                idle();

                // The first entry is always status 2 for request 4. After the load, an allowed ad
                // ends with 0, while a forbidden one ends with 1 plus showFailed.
                assertEquals("end " + name + " 4 2", calls.get(0));
                assertEquals(allowed, calls.contains("end " + name + " 4 0"));
                assertEquals(!allowed, calls.containsAll(asList("end " + name + " 4 1", "showFailed " + name + " 4")));
            }
        }
    }
}
