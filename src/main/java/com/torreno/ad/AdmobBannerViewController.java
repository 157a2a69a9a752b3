/*
 * Wraps one AdMob smart banner for a banner manager. The constructor sets up the AdView and asks
 * for an ad at once, and the listener sets m_isLoaded and calls the manager back. show() and
 * hide() only switch visibility once the view is attached. getOrientation lets the manager compare
 * the activity's current orientation with the ones it allows.
 */
package com.torreno.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.brilano.ad.AdMobBannerViewManager;
import com.brilano.zensdk.ZenLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * One AdMob banner unit: its AdView starts loading when built, and is added at the bottom of the
 * activity's content the first time it is shown; hidden, it stays there, gone.
 */
public class AdmobBannerViewController
{
    private static final String TAG = "adchannel_admob";

    private Activity m_activity;
    private AdMobBannerViewManager m_manager;
    private AdView m_adView;
    /**
     * Only the listener sets this, to true, and nothing here clears it, so a later failed load
     * leaves it true.
     */
    private boolean m_isLoaded = false;

    public AdmobBannerViewController(Activity activity, String admobUnitId, AdMobBannerViewManager manager)
    {
        m_activity = activity;
        m_manager = manager;

        m_adView = new AdView(activity);
        m_adView.setAdSize(AdSize.SMART_BANNER);
        m_adView.setAdUnitId(admobUnitId);
        // show() makes the view visible and hide() returns it to this state; until show() the view
        // is not attached at all.
        m_adView.setVisibility(View.GONE);
        m_adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                m_isLoaded = true;
                // a banner asked for before any had loaded may be shown now
                m_manager.onBannerLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                ZenLog.print(TAG, "admob banner unit [" + m_adView.getAdUnitId() + "] failed to load (error code " + errorCode + ").");
            }
        });
        // The request goes out at construction, before any show, so isLoaded() is false until
        // onAdLoaded has run.
        m_adView.loadAd(new AdRequest.Builder().build());
    }

    public String getAdmobUnitId()
    {
        return m_adView.getAdUnitId();
    }

    public boolean isLoaded()
    {
        return m_isLoaded;
    }

    public int getOrientation()
    {
        // Read fresh on each call, so after a rotation it gives the new Configuration orientation
        // constant.
        return m_activity.getResources().getConfiguration().orientation;
    }

    public void show()
    {
        // A null parent means the view is not attached yet; without this check a second show()
        // would add the same view again, which Android rejects because a view may have only one
        // parent.
        if (m_adView.getParent() == null) {
            m_activity.addContentView(m_adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }

        // This runs on every show(), whether or not the view was attached just now.
        m_adView.setVisibility(View.VISIBLE);
    }

    public void hide()
    {
        m_adView.setVisibility(View.GONE);
    }
}
