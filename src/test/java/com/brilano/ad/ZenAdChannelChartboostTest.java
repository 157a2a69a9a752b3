/*
 * Tests the Chartboost ad channel, which caches two locations, Default and CrossPromote, and logs
 * each step to the calls list inherited from AdTestBase. Each test calls the channel, runs idle so
 * queued main-thread work completes, and then compares the logged order of events. isAdReady turns
 * true once a location is cached.
 */
package com.brilano.ad;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.chartboost.sdk.Chartboost;

import org.junit.Test;

public class ZenAdChannelChartboostTest extends AdTestBase
{
    @Test
    public void cachesShowsAndDismissesBothLocations()
    {
        ZenAdChannelChartboost chartboost = chartboost();
        chartboost.loadAd();
        // A second loadAd while both locations are still caching adds no further try entries: the
        // expected log holds exactly two tries.
        chartboost.loadAd();
        idle();
        assertTrue(chartboost.isAdReady());
        assertEquals(asList("try chartboost Default", "try chartboost CrossPromote",
                "loaded chartboost Default", "loaded chartboost CrossPromote"), calls);

        calls.clear();
        // Each dismissal recaches only the location just shown, so Default's try and loaded appear
        // before the CrossPromote show.
        chartboost.showAd(3);
        idle();
        chartboost.showCrossPromoteAd(4);
        idle();

        // a dismissed location is cached again
        assertEquals(asList("shown chartboost 3 Default null", "end chartboost 3 0", "try chartboost Default",
                "loaded chartboost Default", "shown chartboost 4 CrossPromote null", "end chartboost 4 0",
                "try chartboost CrossPromote", "loaded chartboost CrossPromote"), calls);
    }

    @Test
    public void aFailedLocationLoadsAgainOnlyWhenAskedAndShowsNothingMeanwhile()
    {
        ZenAdChannelChartboost chartboost = chartboost();
        // With no fill, both locations log nofill and stay uncached. containsAll is used because
        // the order of the two entries is not fixed.
        Chartboost.setNoFill(true);
        chartboost.loadAd();
        idle();
        assertFalse(chartboost.isAdReady());
        assertTrue(calls.containsAll(asList("nofill chartboost Default", "nofill chartboost CrossPromote")));

        calls.clear();
        Chartboost.setNoFill(false);
        // Nothing is cached, so showAd for id 2 logs nothing and starts no load.
        // showCrossPromoteAd for id 5 ends with status 2 and showFailed, and only after that are
        // both locations tried again.
        chartboost.showAd(2);
        chartboost.showCrossPromoteAd(5);
        idle();

        assertEquals(asList("end chartboost 5 2", "showFailed chartboost 5", "try chartboost Default",
                "try chartboost CrossPromote", "loaded chartboost Default", "loaded chartboost CrossPromote"), calls);
        assertTrue(chartboost.isAdReady());
    }
}
