/*
 * Wraps the billing service's calls in listener callbacks. startSetup reports whether billing is
 * supported. queryInventoryAsync and getOwnedSkus read owned purchases, and optionally product
 * details, through queryInventory. launchPurchaseFlow turns the service's answer into an activity
 * result, which handleActivityResult decodes, and consumeAsync spends a purchase token. Pending
 * queries and consumes are counted in m_asyncRunning, and a purchase holds m_purchaseListener;
 * launchPurchaseFlow refuses to start while either is set, and dispose clears both.
 */
package com.brilano.payment.utils;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.BillingService;
import com.brilano.zensdk.ZenLog;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks Google Play's billing service for products, owned purchases, purchases and consumes.
 * Every result reaches its listener on the main looper.
 */
public class IabHelper
{
    /**
     * 0 is the only code IabResult.isSuccess accepts; the two negative codes are made here for an
     * answer that cannot be read and for a cancelled purchase.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String ITEM_TYPE_INAPP = "inapp";

    private static final String TAG = "IabHelper";

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener
    {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Each helper has its own handler on the main looper, so listeners run there whatever thread
     * called in, and dispose can empty exactly this helper's queue.
     */
    protected Handler m_handler = new Handler(Looper.getMainLooper());
    protected boolean m_debugLog = false;
    // queries and consumes whose results are not yet delivered
    protected int m_asyncRunning = 0;
    // the purchase waiting for its activity result
    protected int m_requestCode;
    /**
     * Set for the length of one purchase; handleActivityResult takes it and clears it before
     * calling it, so a second result with the same code returns false.
     */
    protected OnIabPurchaseFinishedListener m_purchaseListener = null;

    // The game's verify server checks the purchase signatures, so the key is not kept here.
    public IabHelper(Context context, String base64PublicKey)
    {
    }

    public void enableDebugLogging(boolean enable)
    {
        m_debugLog = enable;
    }

    /**
     * The support check runs at once on the calling thread and only the listener call is posted; 0
     * gives a success message, and any other code is passed on as a failure.
     */
    public void startSetup(final OnIabSetupFinishedListener listener)
    {
        final int response = BillingService.isBillingSupported();
        m_handler.post(new Runnable()
        {
            public void run()
            {
                listener.onIabSetupFinished(new IabResult(response,
                        response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing is not supported."));
            }
        });
    }

    /**
     * The counter rises before the post, so a purchase started before the query runs is refused.
     * It falls when the runnable starts, and the query itself then runs on the main looper. A JSON
     * error gives IABHELPER_BAD_RESPONSE with a null inventory.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener)
    {
        m_asyncRunning++;
        m_handler.post(new Runnable()
        {
            public void run()
            {
                m_asyncRunning--;
                try
                {
                    Inventory inv = queryInventory(querySkuDetails, moreSkus);
                    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
                }
                catch (JSONException e)
                {
                    listener.onQueryInventoryFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad inventory: " + e.getMessage()), null);
                }
            }
        });
    }

    /**
     * Reads owned purchases at once on the calling thread, without the counter. queryInventory
     * throws before returning anything, so a JSON error gives an empty list here rather than an
     * exception.
     */
    public List<String> getOwnedSkus()
    {
        List<String> skus = new ArrayList<String>();
        try
        {
            for (Purchase purchase : queryInventory(false, null).getAllPurchases())
                skus.add(purchase.getSku());
        }
        catch (JSONException e)
        {
            ZenLog.print(TAG, "Bad owned purchase: " + e.getMessage());
        }
        return skus;
    }

    /**
     * Throws IllegalStateException while a purchase or a counted query or consume is pending. The
     * code and listener are stored before the buy call, so the posted handleActivityResult call,
     * which uses the same code, finds them.
     */
    public void launchPurchaseFlow(Activity act, String sku, final int requestCode, OnIabPurchaseFinishedListener listener, String payload)
    {
        if (m_purchaseListener != null || m_asyncRunning > 0)
            throw new IllegalStateException("Can't purchase " + sku + ": another async operation is in progress.");

        logDebug("Launching purchase flow for " + sku);
        m_requestCode = requestCode;
        m_purchaseListener = listener;
        // the purchase screen's answer comes back as the activity's result
        final Instrumentation.ActivityResult answer = BillingService.buy(sku, payload);
        m_handler.post(new Runnable()
        {
            public void run()
            {
                handleActivityResult(requestCode, answer.getResultCode(), answer.getResultData());
            }
        });
    }

    /**
     * Returns false and changes nothing unless a purchase is waiting and the code matches;
     * otherwise it calls the listener exactly once and returns true.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != m_requestCode || m_purchaseListener == null)
            return false;

        OnIabPurchaseFinishedListener listener = m_purchaseListener;
        // Cleared before the listener runs, so the listener may start the next purchase from
        // inside its callback.
        m_purchaseListener = null;

        // A null intent counts as a bad response, and an intent without a response code counts as
        // 0. For example, RESULT_OK with no RESPONSE_CODE extra goes on to parse the purchase
        // data.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(BillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        logDebug("Purchase result " + resultCode + ", response " + response);
        // Checked first, so a cancelled result reports IABHELPER_USER_CANCELLED whatever response
        // it carries, even the bad response given for a null intent.
        if (resultCode == Activity.RESULT_CANCELED)
        {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        }
        else if (response != BILLING_RESPONSE_RESULT_OK)
        {
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase failed."), null);
        }
        else
        {
            Purchase purchase;
            try
            {
                purchase = new Purchase(ITEM_TYPE_INAPP, data.getStringExtra(BillingService.INAPP_PURCHASE_DATA),
                        data.getStringExtra(BillingService.INAPP_DATA_SIGNATURE));
            }
            catch (Exception e)
            {
                // Any exception while building the purchase reports a bad response; the return
                // keeps the success call below from also running.
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data."), null);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        }
        return true;
    }

    /**
     * Counted like a query; the consume call runs on the main looper, and its code alone picks the
     * message naming the sku.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
    {
        m_asyncRunning++;
        m_handler.post(new Runnable()
        {
            public void run()
            {
                m_asyncRunning--;
                int response = BillingService.consume(purchase.getToken());
                listener.onConsumeFinished(purchase, new IabResult(response,
                        (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku()));
            }
        });
    }

    /**
     * Drops every runnable still posted on this helper's handler, including a pending purchase
     * result, and resets the counter and listener so a new purchase can start at once.
     */
    public void dispose()
    {
        m_handler.removeCallbacksAndMessages(null);
        m_asyncRunning = 0;
        m_purchaseListener = null;
    }

    /**
     * Data and signatures are paired by index, so the service's two lists must line up. With
     * querySkuDetails set, moreSkus is appended to the owned skus, and a sku listed twice just
     * replaces its earlier details entry. One bad json aborts the whole query.
     */
    protected Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws JSONException
    {
        Inventory inv = new Inventory();
        Bundle owned = BillingService.getPurchases();
        List<String> data = owned.getStringArrayList(BillingService.INAPP_PURCHASE_DATA_LIST);
        List<String> signatures = owned.getStringArrayList(BillingService.INAPP_DATA_SIGNATURE_LIST);
        List<String> skus = new ArrayList<String>();
        for (int i = 0; i < data.size(); i++)
        {
            Purchase purchase = new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i));
            inv.addPurchase(purchase);
            skus.add(purchase.getSku());
        }
        if (querySkuDetails)
        {
            if (moreSkus != null)
                skus.addAll(moreSkus);
            for (String json : BillingService.getSkuDetails(skus))
                inv.addSkuDetails(new SkuDetails(json));
        }
        return inv;
    }

    protected void logDebug(String msg)
    {
        if (m_debugLog)
            ZenLog.print(TAG, msg);
    }
}
