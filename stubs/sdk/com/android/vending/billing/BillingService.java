// Stand-in for Google Play's in-app billing service (and its purchase screen), which IabHelper asks.
// Billing is supported; the store knows no product and holds no purchase until a test adds them;
// every purchase is cancelled by the user unless a test's own call set purchases to be paid.
// A paid purchase is owned until consumed. No network.
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingService
{
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    private static final String SIGNATURE = "stand-in-signature";

    private static Map<String, String> s_products = new LinkedHashMap<String, String>();
    // purchase token -> purchase json
    private static Map<String, String> s_owned = new LinkedHashMap<String, String>();
    private static boolean s_paysPurchases = false;
    private static int s_orders = 0;

    /** Test set-up: the store knows this product. */
    public static void addProduct(String sku, String title, String price, String description)
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("type", "inapp");
            json.put("title", title);
            json.put("price", price);
            json.put("description", description);
            s_products.put(sku, json.toString());
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    /** Test set-up: whether the user pays for purchases (default: cancels). */
    public static void setPaysPurchases(boolean pays)
    {
        s_paysPurchases = pays;
    }

    /** Test set-up: forget products, purchases and the pay setting. */
    public static void reset()
    {
        s_products.clear();
        s_owned.clear();
        s_paysPurchases = false;
        s_orders = 0;
    }

    /**
     * Always supported here. Google Play can also report billing as unavailable.
     */
    public static int isBillingSupported()
    {
        return RESULT_OK;
    }

    /** The product details (json) of the known skus among the given ones. */
    public static List<String> getSkuDetails(List<String> skus)
    {
        List<String> details = new ArrayList<String>();
        for (String sku : skus)
        {
            if (s_products.containsKey(sku))
                details.add(s_products.get(sku));
        }
        return details;
    }

    /** The owned purchases: their json and signature lists. */
    public static Bundle getPurchases()
    {
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, RESULT_OK);
        bundle.putStringArrayList(INAPP_PURCHASE_DATA_LIST, new ArrayList<String>(s_owned.values()));
        ArrayList<String> signatures = new ArrayList<String>();
        for (int i = 0; i < s_owned.size(); i++)
            signatures.add(SIGNATURE);
        bundle.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
        return bundle;
    }

    /** What the purchase screen gives back to the activity for buying this sku. */
    public static Instrumentation.ActivityResult buy(String sku, String payload)
    {
        // Here a sku already owned can be bought again, adding a second token. Google Play refuses
        // such a purchase with ITEM_ALREADY_OWNED until the first is consumed.
        Intent data = new Intent();
        if (!s_paysPurchases)
        {
            data.putExtra(RESPONSE_CODE, RESULT_USER_CANCELED);
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
        }
        if (!s_products.containsKey(sku))
        {
            data.putExtra(RESPONSE_CODE, RESULT_ITEM_UNAVAILABLE);
            return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
        }
        try
        {
            s_orders++;
            String token = "token." + s_orders;
            JSONObject json = new JSONObject();
            json.put("orderId", "order." + s_orders);
            json.put("productId", sku);
            json.put("purchaseToken", token);
            json.put("developerPayload", payload);
            s_owned.put(token, json.toString());

            data.putExtra(RESPONSE_CODE, RESULT_OK);
            data.putExtra(INAPP_PURCHASE_DATA, json.toString());
            // A fixed string, not a signature over the purchase data as Google Play gives.
            data.putExtra(INAPP_DATA_SIGNATURE, SIGNATURE);
            return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Consumes a held purchase; a token the store does not hold is not owned. */
    public static int consume(String purchaseToken)
    {
        return s_owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}
