/*
 * Drives in-app billing through an IabHelper: init stores config and listener, onCreate starts
 * setup, and a successful setup queries inventory. Inventory results become a SKU-data map for the
 * listener, and every purchase found there is sent to the verify server. New purchases from
 * purchase or iapAdSuccess are reported first and then take the same route. VerifyAsync posts the
 * signed data on a worker thread, decrypts and parses the reply, and hands is_valid back on the
 * caller's thread. A valid purchase is then consumed, and the consume result is reported as the
 * verification outcome, while mSetupDone and mReceivedProducts gate requestProducts and purchase.
 */
package com.brilano.payment.v1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.brilano.payment.utils.IabHelper;
import com.brilano.payment.utils.IabResult;
import com.brilano.payment.utils.Inventory;
import com.brilano.payment.utils.Purchase;
import com.brilano.payment.utils.SkuDetails;
import com.brilano.payment.v1.utils.Base64;
import com.brilano.payment.v1.utils.ReceiptRecords;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ZenPaymentChannelGooglePlayV1 extends ZenPaymentChannelBaseV1
{
    public static String TAG = "ZenPaymentChannelGooglePlayV1";
	/**
	 * Request code handed to launchPurchaseFlow; the activity result carrying it reaches the
	 * helper through onActivityResult.
	 */
	static final int RC_REQUEST = 999; 
	
    // RC4 key used to decrypt the verify server's response
    private static String KEY="YOUR_RC4_KEY";
	
    protected Activity m_activity;
    protected Handler m_handler;    
    protected ZenPaymentListenerV1 m_listener;
    protected ZenPaymentChannelConfigGooglePlayV1 m_config;

    protected String m_strPublicKey;
    protected String m_strAndroidId;

    protected ReceiptRecords m_receipts=null;
    /**
     * Null until onCreate and again after onDestroy; every method that calls it has to run inside
     * that window.
     */
    protected IabHelper mHelper = null;
    
    /**
     * Carries the verify server's is_valid flag for one purchase; VerifyAsync delivers it on the
     * thread that called VerifyAsync.
     */
    public interface ServerVerifyFinishedListener {
        void onServerVerifyFinished(boolean success, Purchase purchase);
    }
    
    /**
     * Set only by a successful setup callback; requestProducts refuses to query until it is true.
     */
    protected boolean mSetupDone = false;
    /**
     * Set by the first successful inventory query and never cleared; purchase rejects calls until
     * then, and setup skips its own query once it is set.
     */
    protected boolean mReceivedProducts = false;

	public ZenPaymentChannelGooglePlayV1()
	{
        // Binds to the Looper of the thread constructing the channel, so the query posted by
        // requestProducts runs there; that thread needs a Looper.
        m_handler = new Handler();
		m_receipts = null;
        mHelper = null;
        mSetupDone = false;
        mReceivedProducts = false;

		SetPaymentChannel(10000);
	}
	
    @Override
    public void init(ZenPaymentChannelConfigV1 config,Activity context,ZenPaymentListenerV1 listener)
    {
        // The cast requires a Google Play config, otherwise ClassCastException; init must precede
        // onCreate, which reads the stored public key.
        m_config = (ZenPaymentChannelConfigGooglePlayV1) config;
        m_strPublicKey = m_config.google_public_key;
        m_strAndroidId = m_config.device_id;

        m_activity = context;
    	m_listener = listener;
    	m_receipts = new ReceiptRecords(context,"googleplay_receipts");        
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
		Log.d(TAG, "Google Play IAP plugin onCreate");
        try
        {
            mHelper = new IabHelper(m_activity, m_strPublicKey);
            mHelper.enableDebugLogging(true);

            mHelper.startSetup( 
                new IabHelper.OnIabSetupFinishedListener() 
                {
                    public void onIabSetupFinished(IabResult result) 
                    {
                        Log.d(TAG,"onIabSetupFinished: " + result);
                        if (!result.isSuccess()) {
                            // Oh noes, there was a problem.
                            Log.e(TAG,"Problem setting up in-app billing: " + result);

                            return;
                        }
                        else
                        {
                            mSetupDone = true;

                            Log.d(TAG, "Setup successful. Querying inventory.");                    
                            // Skips the startup query when an earlier query has already delivered
                            // products; no extra SKUs are passed here.
                            if(!mReceivedProducts)
                                mHelper.queryInventoryAsync(true, null, mGotInventoryListener);
                        }
                    }
                } 
            );
        }
        catch( Exception e)
        {
        	if( e != null )
        	{
        		Log.e( TAG, "Error in setup Google InApp Billing: " + e.getMessage() );
        		e.printStackTrace();        		
        	}
        }
    }
	
	public void onDestroy()
	{
        // Clearing the field afterwards makes a second onDestroy a no-op through this null check.
        if (mHelper != null)
        {
            mHelper.dispose();
        }
        mHelper=null;
	}
	
	public void onStart()
	{

	}
	
	public void onStop()
	{
	}
	
	public void onPause()
	{
	}
	
	public void onResume()
	{		
	}
	
    /**
     * Returns the helper's verdict on whether the result belonged to it; requires onCreate to have
     * created the helper.
     */
    public boolean onActivityResult( int reqCode, int resultCode, Intent data )
	{
        // Pass on the activity result to the helper for handling
        return mHelper.handleActivityResult(reqCode, resultCode, data);  
	}
	
	public void onNewIntent(Intent intent)
	{		
	}

    @Override
    public void requestProducts(final String[] skuArray)
    {
		Log.e(TAG, "RequestProducts skus " + Arrays.toString(skuArray));
        // While setup is pending, failure code 1 is reported immediately and no query is made.
        if(!mSetupDone)
		{
			m_listener.onReceiveProducts(1, null,"google play payment is not yet setup done!");
		}
		else if(skuArray!=null && skuArray.length!=0)
		{
			// The query is posted to the constructor thread's handler; its results arrive through
			// mGotInventoryListener rather than as a return value.
			m_handler.post(new Runnable()
			{
				public void run()
				{
					try
					{
						List<String> additianalSkuList = new ArrayList<String>();
						for (int i = 0; i < skuArray.length; i++)
						{
							additianalSkuList.add(skuArray[i]);
						}

						mHelper.queryInventoryAsync(true, additianalSkuList, mGotInventoryListener);
					}
					catch(Exception e)
					{
						Log.e(TAG,"Error:"+e.getMessage());
					}
				}
			});
		}
		else
		{
			// A null or empty array also yields code 1, e.g. requestProducts(new String[0]).
			m_listener.onReceiveProducts(1, null,"can't get product info");
		}		
    }
    
    public void purchase (final String strSku)
    {
        // Purchases are blocked until an inventory query has succeeded; the failure carries a
        // purchase object whose order id and SKU are null.
        if(!mReceivedProducts)
        {
            Log.e(TAG, "Not received products");
            m_listener.onPurchaseFinished(1, CreatePurchase(null), "no available SKU");		
        }
        else
        {
            // Make any other arbitrary data string you want to send.
            final String payload = "simple_payload";

            Log.e(TAG, "Purchase: " + strSku);

            try
            {
                // The outcome returns later to mPurchaseFinishedListener once onActivityResult
                // forwards the RC_REQUEST result; an IllegalStateException only shows a retry
                // toast and reports nothing to the listener.
                mHelper.launchPurchaseFlow(m_activity, strSku, RC_REQUEST, mPurchaseFinishedListener, payload);
            }
            catch (IllegalStateException e1)
            {
                Toast.makeText(m_activity, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public List getOwnedProducts()
    {
        // Returns whatever list the helper gives, without copying here; requires the helper to
        // exist.
        List skuList = mHelper.getOwnedSkus(); // Sku or subscriptionId
        return skuList;
    }

    public void iapAdSuccess(String itemType, String originalJson, String signature)
    {
	    // Notify the inventory after ad finished
        try
        {
            final Purchase purchaseInfo = new Purchase(itemType, originalJson, signature);
            // A synthetic OK result sends the supplied purchase down the normal success path:
            // reported with code 0, then sent for server verification. Any exception is dropped
            // without logging or callback.
            final IabResult purchaseResult = new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Success");
            mPurchaseFinishedListener.onIabPurchaseFinished(purchaseResult, purchaseInfo);
        }
        catch(Exception e)
        {
        }
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // IAP listeners
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    //  Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
        public void onQueryInventoryFinished(IabResult result, Inventory inv)
        {
            try
            {
                Log.d(TAG, "onQueryInventoryFinished");

                // Success needs both a non-failure result and a non-null inventory; otherwise the
                // listener gets code 1 with the result text.
                if ( !result.isFailure() && inv != null)
                {
                    Log.d(TAG, "onQueryInventoryFinished: mReceivedProducts = true ");
                    // Set before the map is built, so purchase is unlocked even if building or
                    // reporting the map then throws.
                    mReceivedProducts = true;

                    final Map<String, SkuDetails> map = inv.getAllSkuDetails();
                    final Map<String, ZenPaymentSkuDataV1> mapData = new HashMap<String, ZenPaymentSkuDataV1>();
                    Iterator it = map.entrySet().iterator();
                    while (it.hasNext())
                    {
                        Map.Entry pairs = (Map.Entry)it.next();
                        Log.d(TAG, "onQueryInventoryFinished: sku:" + (String)pairs.getKey());

                        SkuDetails skuDetails = (SkuDetails)pairs.getValue();
                        // Keeps the inventory's keys; each value copies SKU, title, price and
                        // description into the channel-neutral type.
                        mapData.put((String)pairs.getKey(),
                    		 new ZenPaymentSkuDataV1(skuDetails.getSku(),
                    				    skuDetails.getTitle(), 
                    				    skuDetails.getPrice(), 
                    				    skuDetails.getDescription()));
                    }

                    // Products are reported before owned purchases are verified, so the listener
                    // sees the catalogue first.
                    m_listener.onReceiveProducts(0, mapData,"");

                    final List<Purchase> allPurchase = inv.getAllPurchases();
                    for(Purchase purchase : allPurchase)
                    {
                    	// Each owned purchase is re-verified, and the chain ends with consume and
                    	// onVerifyFinished, so purchases still owned from earlier are finished
                    	// here.
                    	VerifyAsync(purchase, m_config.verify_url, mServerVerifyFinishedListener);
                    }

                    Log.d(TAG, "Query inventory finished, inventory has " + allPurchase.size() + " purchases");
                }
                else
                {
                    Log.e(TAG, result.toString());
                    m_listener.onReceiveProducts(1, null,result.toString());
                }
            }
            catch(Exception e)
            {
                // Exceptions are only logged; the listener gets no onReceiveProducts call in this
                // case.
                if (e.getMessage() != null) Log.e(TAG, e.getMessage());
                e.printStackTrace();
            }
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        public void onIabPurchaseFinished(IabResult result, Purchase info)
        {
            Log.d(TAG, "purchase finished response "+ result.getResponse() +" string " + result.toString());
            try
            {
                // Codes: 2 when the helper reports user cancellation, 1 for any other failure, 0
                // for success.
                if (result.isFailure())
                {
                    // Handle error
                	m_listener.onPurchaseFinished(result.getResponse()==IabHelper.IABHELPER_USER_CANCELLED?2:1, CreatePurchase(info), result.getMessage());
                }
                else
                {
                	// Success is reported before verification; the final outcome arrives later
                	// through onVerifyFinished.
                	m_listener.onPurchaseFinished(0, CreatePurchase(info), result.getMessage());
                	VerifyAsync(info, m_config.verify_url, mServerVerifyFinishedListener);
                }
            }
            catch (Exception e)
            {
                if (e.getMessage() != null) Log.e(TAG, e.getMessage());
                // An exception from either call above, including one from the listener itself,
                // leads to code 1 with a purchase object whose fields are null.
                m_listener.onPurchaseFinished(1, CreatePurchase(null), e.getMessage());
            }
        }
    };
    
    ServerVerifyFinishedListener mServerVerifyFinishedListener = new ServerVerifyFinishedListener() {
    	public void onServerVerifyFinished(boolean success, Purchase purchase)
        {
            try
            {
             	// An invalid verdict stops here: nothing is consumed and onVerifyFinished is not
             	// called for that purchase.
             	if(success)
             	{
             		Log.d(TAG, "ServerVerifyFinished: " + purchase.getSku());
             		// Consuming only after the server accepts leaves rejected purchases owned in
             		// the store.
             		mHelper.consumeAsync(purchase, mConsumeFinishedListener);
             	}
            }
            catch (Exception e)
            {
                if (e.getMessage() != null) Log.e(TAG, e.getMessage());
            }
        }
    };
    
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
    	public void onConsumeFinished(Purchase purchase, IabResult result)
        {
            try
            {
             	// Verification counts as success only when the consume also succeeded; a consume
             	// failure reports code 1 even though the server accepted the purchase.
             	if(result.isSuccess())
             	{
             		m_listener.onVerifyFinished(0, CreatePurchase(purchase), result.getMessage());
             	}
             	else
             	{
             		//consume failed
             		m_listener.onVerifyFinished(1, CreatePurchase(purchase), result.getMessage());
             	}
            }
            catch (Exception e)
            {
                if (e.getMessage() != null) Log.e(TAG, e.getMessage());
            }
        }
    };
        
    /////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////
    public void onServerVerifyFinished(Boolean success, PurchaseDataGooglePlayV1 purchase, String error_msg)
    {
        // Maps the flag to code 0 with an empty message, or code 1 with error_msg; a null Boolean
        // throws NullPointerException on unboxing.
        if(success)
        {
            m_listener.onVerifyFinished(0, purchase, "");
        }
        else
        {
            m_listener.onVerifyFinished(1, purchase, error_msg);
        }
    }
    
    /////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////
	private ZenPaymentPurchaseDataV1 CreatePurchase(Purchase info)
	{
		// A null info gives an object with null order id and SKU, which the failure paths pass to
		// the listener.
		return new PurchaseDataGooglePlayV1(info);
	}

    /////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////
    void VerifyAsync(final Purchase purchase, final String verifyUrl, final ServerVerifyFinishedListener listener) 
    {	
    	// Created on the calling thread, so that thread's Looper receives the verdict; the calling
    	// thread needs a Looper.
    	final Handler handler = new Handler();
    		
    	Thread t;
    	// Each call starts its own thread with no queue, so several owned purchases verify in
    	// parallel.
    	t = new Thread(new Runnable() {
    		public void run() 
    		{    		
    			HttpPost httpRequest = new HttpPost(verifyUrl);					
    			List <NameValuePair> params = new ArrayList<NameValuePair>(); 
    			// The server receives the purchase's original JSON, its signature and the
    			// configured device id as form fields.
    			params.add(new BasicNameValuePair("signedData", purchase.getOriginalJson()));
    			params.add(new BasicNameValuePair("signature", purchase.getSignature()));
    			params.add(new BasicNameValuePair("androidId", m_strAndroidId));
    			
				try 
				{
					HttpEntity httpEntity = new UrlEncodedFormEntity(params, "UTF-8");						
					httpRequest.setEntity(httpEntity);
					
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					
					// Only HTTP 200 is decoded; any other status logs a warning and the listener
					// is not called.
					if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
					{	
						String strResult = EntityUtils.toString(httpResponse.getEntity());	
						
						//decode
						byte[] decodedResult= Base64.decode(strResult);
						// The body is read as Base64 text of RC4 ciphertext, and the decrypted
						// bytes are read as UTF-8 JSON.
						SecretKey myRC4Key = new SecretKeySpec(KEY.getBytes(), "RC4");
						Cipher ci=Cipher.getInstance("RC4");
						ci.init(Cipher.DECRYPT_MODE, myRC4Key);
						byte[] result = ci.doFinal(decodedResult);
						String strDecrypted=new String (result,"utf-8");
		
						Log.d(TAG, "Response:" + strResult);
						Log.d(TAG, "Decrypted:" + strDecrypted);
						
						JSONTokener jsonParser = new JSONTokener(strDecrypted);  
				        // The cast requires the top-level value to be an object, and getBoolean
				        // throws if is_valid is absent or not a boolean; either case lands in the
				        // catch below.
				        JSONObject jsonResult = (JSONObject)jsonParser.nextValue();  
				        final boolean success = jsonResult.getBoolean("is_valid");
				        
				        if (listener != null)
				        {
				        	// Posting back runs the listener, and the consumeAsync it starts, on
				        	// the handler's thread instead of this worker.
				        	handler.post(new Runnable()
				        	{
				        		public void run()
				        		{
				        			listener.onServerVerifyFinished(success, purchase);
				        		}
				        	});
				        }
					} 
					else 
					{
						Log.w(TAG, "verify to server's http response is not ok");
					}	
				} 
				catch (Exception e) 
				{
					// Network, decoding and JSON errors are only logged and no callback is made,
					// so the purchase stays unconsumed until a later inventory query verifies it
					// again.
					if (e.getMessage() != null) Log.w(TAG, e.getMessage());
				}
    		}	
    	}); 
    	
        t.start();
    }
}
