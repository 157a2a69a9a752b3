package com.brilano.ad;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;

import com.brilano.zensdk.ZenSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class ZenAdChannelAdMobTest extends AdTestBase
{
    @Test
    public void showsTheReadyUnitOfHighestPriorityAndFailsCrossPromote()
    {
        // Inserted out of priority order; the loads below still run from highest to lowest
        // priority.
        ZenAdChannelAdMob admob = new ZenAdChannelAdMob();
        admob.insertInterstitialController(activity, "low", 1, 1, 1);
        admob.insertInterstitialController(activity, "high", 1, 1, 5);
        admob.insertInterstitialController(activity, "mid", 1, 1, 3);
        admob.loadAd();
        idle();
        assertTrue(admob.isAdReady());
        assertEquals("high,mid,low", tries());
        // with no unit initial, the walk to the next initial unit ends after one round
        AdMobInterstitialViewManager manager = ReflectionHelpers.getField(admob, "m_admobInterstitialViewManager");
        manager.visitNextInitialDataItem("high", item -> fail());

        // The cross-promote failure is recorded at once, while the show's reports wait on the
        // looper, so "end admob 8 1" comes first.
        admob.showAd(7);
        admob.showCrossPromoteAd(8);
        idle();

        // after the show the config-driven strategy loads the shown unit again
        assertEquals(asList("end admob 8 1", "showFailed admob 8", "try admob high",
                "shown admob 7 high [0, 1, 1]", "end admob 7 0", "loaded admob high"), calls);
    }

    @Test
    public void eachCacheStrategyLoadsTheUnitsItShould()
    {
        // units A > B > C; loads after: a load whose first requests get no fill, a failed show, a show
        String[][] expected = {
            {"A,B", "", "A"},           // SYNC: the next unit after a failure; the first after a show
            {"A,B,C,A,B,C", "", "A"},   // ASYNC: every unit, a failed one again at once
            {"A,B,C,A", "", "A"},       // SYNC_UNTIL_ALL_DONE: one after another until all are loaded
            {"A,B,C", "A,B,C", "A"},    // ASYNC_ONCE_AS_WHOLE: every initial unit, but only on a show
            {"A,B,C,A", "B,C", "A"},    // ASYNC_WITH_CONFIG: A retried after its delay, B and C have one try
        };
        for (int strategy = 0; strategy < expected.length; strategy++) {
            ZenAdChannelAdMob admob = new ZenAdChannelAdMob();
            admob.setInterstitialAdCacheStrategy(strategy);
            admob.setInterstitialAdCacheStrategy(7);    // no strategy: the one set stays
            // A has 2 tries and a 1 s delay; B and C have one try each.
            admob.insertInterstitialController(activity, "A", 1, 2, 3);
            admob.insertInterstitialController(activity, "B", 1, 1, 2);
            admob.insertInterstitialController(activity, "C", 1, 1, 1);
            calls.clear();

            // Set only around loadAd, so the requests made later by each strategy get a fill.
            AdRequest.setNoFill(true);
            admob.loadAd();
            AdRequest.setNoFill(false);
            idle();
            String afterLoad = tries();
            // Treated like a show that failed; the expected loads after it differ by strategy.
            admob.onShowAdFailed(1);
            idle();
            String afterFailedShow = tries();
            admob.showAd(2);
            idle();

            assertEquals("strategy " + strategy, asList(expected[strategy]), asList(afterLoad, afterFailedShow, tries()));
        }
    }

    @Test
    public void configStrategyRetriesAFailedUnitAfterItsDelayUpToItsTryCount()
    {
        ZenAdChannelAdMob admob = new ZenAdChannelAdMob();
        // A has a 2 s delay between tries and 3 tries in all.
        admob.insertInterstitialController(activity, "A", 2, 3, 1);
        AdRequest.setNoFill(true);

        admob.loadAd();
        // The three tries are the first load, a retry 2 s after it fails, and one more 2 s later.
        // After that there are none, however long the test waits.
        idleMs(1000);
        assertEquals("A", tries());
        idleMs(500);
        assertEquals("", tries());
        idleMs(1000);
        assertEquals("A", tries());
        idleMs(60000);
        assertEquals("A", tries());
    }

    @Test
    public void showsTheLoadedBannerOfHighestPriorityInAllowedOrientations()
    {
        ZenAdChannelAdMob admob = admob();
        admob.insertBannerController(activity, "low", 1);
        admob.insertBannerController(activity, "mid", 2);
        // Only "top" gets no fill; "mid" and "low", already built, load normally.
        AdRequest.setNoFill(true);
        admob.insertBannerController(activity, "top", 3);
        admob.showBannerAd(false, true);
        // Nothing has loaded yet, because the loads complete only when the looper runs.
        assertArrayEquals(new int[] {0, 0, 0}, admob.queryBannerAdStateByChannel());

        idle();
        assertArrayEquals(new int[] {0, 1, 1}, admob.queryBannerAdStateByChannel());
        // "top" failed, so "mid" is the loaded banner with the highest priority.
        assertEquals("mid", shownBanners());
        // a banner strip at the bottom, not the whole screen
        ViewGroup content = activity.findViewById(android.R.id.content);
        View banner = content.getChildAt(1);
        // A 50 dp strip; for example, at density 2.0 it is 100 px tall.
        assertEquals(Math.round(50 * activity.getResources().getDisplayMetrics().density), banner.getHeight());
        assertEquals(content.getWidth(), banner.getWidth());
        assertEquals(content.getHeight(), banner.getBottom());

        // After the switch to landscape, the banner is hidden, so the flags given above do not
        // allow landscape.
        RuntimeEnvironment.setQualifiers("+land");
        ZenSDK.onOrientationChanged();
        assertEquals("", shownBanners());
        admob.showBannerAd(true, false);
        assertEquals("mid", shownBanners());
        admob.hideBannerAd();
        assertEquals("", shownBanners());
    }

    private String shownBanners()
    {
        ViewGroup content = activity.findViewById(android.R.id.content);
        String shown = "";
        for (int i = 0; i < content.getChildCount(); i++) {
            View view = content.getChildAt(i);
            // Only visible AdViews count, and their unit ids are joined in child order.
            if (view instanceof AdView && view.getVisibility() == View.VISIBLE)
                shown += ((AdView) view).getAdUnitId();
        }
        return shown;
    }
}
