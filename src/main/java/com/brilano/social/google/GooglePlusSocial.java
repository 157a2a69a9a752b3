/*
 * Bridges a native game layer to Google+ sign-in, profile lookup, friend loading and sharing, all
 * through a GameHelper built in init. Static Native_ entry points reach the instance stored in
 * mInstance; some post work to the UI thread with ZenSDK.AsyncRunOnUiThread and return true at
 * once, while others run on the caller's thread. Every result goes back to native code through one
 * of the four native callbacks, posted with runOnGLThread. GetUserInfo and the friends load fill
 * mapUsers, and Share looks invited ids up there, so a friend's id only becomes a recipient after
 * friends are loaded.
 */
package com.brilano.social.google;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.brilano.social.ZenSocialManager;
import com.brilano.social.ZenSocialSDKAdapter;
import com.brilano.social.ZenSocialSDKAdapterConfig;
import com.brilano.zensdk.ZenSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResultCallback so the asynchronous visible-people load started in GetFriendsProfile
 * is delivered to onResult.
 */
public class GooglePlusSocial implements ZenSocialSDKAdapter, GameHelper.GameHelperListener, ResultCallback<People.LoadPeopleResult> {
	/**
	 * Set by init; every static Native_ method dereferences it, so init must run first.
	 */
	private static GooglePlusSocial mInstance = null;	
	private GameHelper mGoogleGameHelper = null;
	private Activity mActivity = null;
	
	/**
	 * Request code for the share activity, so onActivityResult can keep its result away from
	 * GameHelper.
	 */
	final int SHARE_RESPONSE = 1114249;
	
	/**
	 * Maps a Google+ person id to a Person. GetUserInfo stores the full current Person, while the
	 * friends load stores PlusShare.createPerson objects holding only id and display name; a
	 * repeated id overwrites the earlier entry.
	 */
	private Map<String, Person> mapUsers = Collections.synchronizedMap(new HashMap<String, Person>());
	
	@Override
	public void init(ZenSocialSDKAdapterConfig config, Activity activity) {
		mInstance = this;
		mActivity = activity;
		
		
		// setup registers this object as the listener, so sign-in outcomes arrive in
		// onSignInSucceeded and onSignInFailed.
		mGoogleGameHelper = new GameHelper(mActivity, GameHelper.CLIENT_PLUS);
		mGoogleGameHelper.setup(this);
	}
	
	GameHelper getGoogleGameHelper() {
		return mGoogleGameHelper;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
	}

	@Override
	public void onDestroy() {
		
	}

	@Override
	public void onStart() {
		
	}
	
	@Override
	public void onStop() {
		// The only lifecycle event passed on to GameHelper.
		getGoogleGameHelper().onStop();
	}
	
	@Override
	public void onPause() {
		
	}
	
	@Override
	public void onResume() {
		
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int responseCode, Intent intent) {
		if (mGoogleGameHelper != null) {
			// A share result must not reach GameHelper. Any response code other than RESULT_CANCELED
			// counts as shared.
			if (requestCode == SHARE_RESPONSE) {
				ZenSocialManager.getInstance().runOnGLThread(new Runnable(){
					public void run() {
						ShareFinished(responseCode != Activity.RESULT_CANCELED);
					}
				});
			}
			else {
				// Every other request code goes to GameHelper so it can finish a sign-in flow it
				// started.
				mGoogleGameHelper.onActivityResult(requestCode, responseCode, intent);
			}
		}
	}
	
	@Override
	public void onSignInFailed() {
		ZenSocialManager.getInstance().runOnGLThread(new Runnable(){
			public void run() {
				Log.e("zensocial", "Callback: AuthFinished failed");
				AuthFinished(false);
			}
		});
	}

	@Override
	public void onSignInSucceeded() {
		Log.d("zensocial", "Callback: AuthFinished success");
		ZenSocialManager.getInstance().runOnGLThread(new Runnable(){
			public void run() {
				AuthFinished(true);
			}
		});
	}
	
	/**
	 * The activity is set again before sign-in. If a connection is already in progress nothing is
	 * reported. Otherwise the outcome arrives later through the listener, and only an immediate
	 * false from beginUserInitiatedSignIn reports failure here.
	 */
	public void GooglePlusLogin() {
		getGoogleGameHelper().setContext(mActivity);
		Log.d("zensocial", "GooglePlusLogin");
		if (getGoogleGameHelper().isConnecting()) {
			Log.e("zensocial", "GooglePlusLogin: mGoogleGameHelper is connecting. return");
		}
		else if (!getGoogleGameHelper().beginUserInitiatedSignIn()) {
			Log.e("zensocial", "GooglePlusLogin: mGoogleGameHelper.beginUserInitiatedSignIn fails. return");
			ZenSocialManager.getInstance().runOnGLThread(new Runnable(){
				public void run() {
					AuthFinished(false);
				}
			});	
		}
	}
	
	public boolean IsGooglePlusLogined() {
		return getGoogleGameHelper().isSignedIn();
	}
	
	/**
	 * A successful signOut sends no callback from here; only a failed one reports
	 * AuthFinished(false).
	 */
	public void GooglePlusLogout() {
		if (!getGoogleGameHelper().signOut()) {
			Log.e("zensocial", "GooglePlusLogout: mGoogleGameHelper.signOut fails. return");
			ZenSocialManager.getInstance().runOnGLThread(new Runnable(){
				public void run() {
					AuthFinished(false);
				}
			});	
		}
	}
	
	/**
	 * Does the same as GooglePlusLogout, without the log line.
	 */
	public void Unregister() {
		if(!getGoogleGameHelper().signOut()) {
			ZenSocialManager.getInstance().runOnGLThread(new Runnable(){
				public void run() {
					AuthFinished(false);
				}
			});	
		}
	}
	
	/**
	 * Builds the flat profile object shared by the user and friends paths. A JSONException is
	 * caught, so the returned object may be only partly filled.
	 */
	static JSONObject person2JSON(Person person) {
		JSONObject obj =  new JSONObject();
		try {
			obj.put("user_id", person.getId());
			obj.put("user_displayname", person.getDisplayName());
			obj.put("user_image", person.getImage().getUrl());
			// A person without a gender is stored as an empty string, so user_gender may hold
			// either a string or a number.
			obj.put("user_gender", person.hasGender() ? person.getGender() : "");
			obj.put("user_language", person.getLanguage() == null ? "" : person.getLanguage());
			Log.d("zensocial", "user info:" + obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * Returns true only when the current person was read. Not signed in reports
	 * GetUserProfile(false, ""), but signed in with no current person reports (true, ""), so
	 * native code must also check for an empty string.
	 */
	public boolean GetUserInfo() {
		boolean bRet = false;
		if (!getGoogleGameHelper().isSignedIn()) {
			Log.e("zensocial", "GetUserInfo can not be used without signning in.");
			ZenSocialManager.getInstance().runOnGLThread(new Runnable(){
				public void run() {
					GetUserProfile(false, "");
				}
			});
		}
		else {
			if (Plus.PeopleApi.getCurrentPerson(getGoogleGameHelper().getApiClient()) != null) {
				Person currentUser = Plus.PeopleApi.getCurrentPerson(getGoogleGameHelper().getApiClient());
				Log.d("zensocial", "GetUserInfo succeed:" + currentUser.getDisplayName());
				final JSONObject obj = person2JSON(currentUser);
	    		try {
	    			final String email = Plus.AccountApi.getAccountName(getGoogleGameHelper().getApiClient());
	    			Log.d("zensocial", "User email=" + email);
	    			obj.put("user_email", email);
		    	} catch (JSONException e) {
	    			e.printStackTrace();
	    		}
	    		// Keeps the current user so Share can look up its id.
	    		mapUsers.put(currentUser.getId(), currentUser);
	    		ZenSocialManager.getInstance().runOnGLThread(new Runnable(){
					public void run() {
						GetUserProfile(true, obj.toString());
					}
				});
	    		bRet = true;
			}
			else {
				Log.e("zensocial", "GetUserInfo failed");
				ZenSocialManager.getInstance().runOnGLThread(new Runnable(){
					public void run() {
						GetUserProfile(true, "");
					}
				});
			}
		}
		return bRet;
	}
	
	/**
	 * True means the load was requested, not that friends arrived; the list comes later in
	 * onResult. A null page token asks for the first page.
	 */
	public boolean GetFriendsProfile() {
		boolean bRet = false;
		if (!getGoogleGameHelper().isSignedIn()) {
			Log.e("zensocial", "GetFriendsProfile can not be used without signing in."); 
			ZenSocialManager.getInstance().runOnGLThread(new Runnable(){
				public void run() {
					GetFriends(false, "");
				}
			});
		}
		else {
			Plus.PeopleApi.loadVisible(getGoogleGameHelper().getApiClient(), null).setResultCallback(this);
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * When not signed in, ShareFinished(false) is posted and sign-in is then started, so the
	 * caller has to share again after AuthFinished. True means the share dialog was launched; the
	 * real outcome arrives through onActivityResult.
	 */
	public boolean Share(String photoLink, String textCaption, String[] invitedIds) {
		boolean bRet = false;
		if (!getGoogleGameHelper().isSignedIn()) {
			Log.e("zensocial", "Share can not be used without signning in."); 			
			ZenSocialManager.getInstance().runOnGLThread(new Runnable(){
				public void run() {
					ShareFinished(false);
				}
			});
			getGoogleGameHelper().setContext(mActivity);
			getGoogleGameHelper().beginUserInitiatedSignIn();
		}
		else {
			Person currentUser = Plus.PeopleApi.getCurrentPerson(getGoogleGameHelper().getApiClient());
			if (currentUser == null) {
				Log.e("zensocial", "Share current user is null.");
				ZenSocialManager.getInstance().runOnGLThread(new Runnable(){
					public void run() {
						ShareFinished(false);
					}
				});
			}
			else {
				Uri url = Uri.parse(photoLink);
				PlusShare.Builder shareBuilder = new PlusShare.Builder(mActivity)
						.setType("text/plain")
						.setContentUrl(url)
						.setText(textCaption);	
				// Ids missing from mapUsers are dropped silently; for ids {"a","b"} with only "a"
				// loaded, one recipient is set. Both branches pass currentUser as the sender.
				if (invitedIds != null && invitedIds.length > 0) {
					ArrayList<Person> recipients = new ArrayList<Person>();
					for (String id : invitedIds) {
						Person p = mapUsers.get(id);
						if (p != null) {
							recipients.add(p);
						}
					}
					shareBuilder.setRecipients(currentUser, recipients);
				}
				else {
					shareBuilder.setRecipients(currentUser, new ArrayList<Person>());
				}
				mActivity.startActivityForResult(shareBuilder.getIntent(), SHARE_RESPONSE);
				Log.d("zensocial", "google plus share: " + textCaption);
				bRet = true;
			}
		}
		return bRet;
	}
	
	@Override
	public void onResult(People.LoadPeopleResult loadPeopleResult) {
		// A failed status reports GetFriends(false, "") and builds no list.
		if (!loadPeopleResult.getStatus().isSuccess()) {
			Log.e("zensocial", "loadPeopleResult onResult: failed.");
			ZenSocialManager.getInstance().runOnGLThread(new Runnable(){
				public void run() {
					GetFriends(false, "");
				}
			});
			return;
		}
		final JSONArray resultArray = new JSONArray();
		PersonBuffer personBuffer = loadPeopleResult.getPersonBuffer();
	    if (personBuffer != null) {
	        try {
	            // Each entry has its own try, so one bad person is skipped and the loop goes on;
	            // only ObjectType.PERSON entries are kept.
	            for (int i = 0; i < personBuffer.getCount(); i++) {
	                // A call to get() is made to get a Person object
	                Person person;
	                try {
	                	person = personBuffer.get(i);
	                	// only real people, not pages
	                	if (person.getObjectType() == Person.ObjectType.PERSON) {
	                		Log.e("zensocial", "get friend " + person.getDisplayName() + " " + person.getObjectType());
	                		JSONObject objPerson = person2JSON(person);
		                	resultArray.put(objPerson);
		                	mapUsers.put(person.getId(), PlusShare.createPerson(person.getId(), person.getDisplayName()));
	                	}
	                } catch (Exception e1) {
						if (e1 != null) {
							e1.printStackTrace();
						}
					}
	            }
	        } finally {
	            // The buffer is closed in finally, even if the loop throws.
	            personBuffer.close();
	        }
	    }
	    // A null buffer still reports success, with the string "[]".
	    ZenSocialManager.getInstance().runOnGLThread(new Runnable(){
	    	public void run() {
	    		GetFriends(true, resultArray.toString());
	    	}
	    });
	}
	
	/**
	 * True only means the login was posted to the UI thread.
	 */
	public static boolean Native_GooglePlusLogin() {
		ZenSDK.AsyncRunOnUiThread(new Runnable() {
			public void run() {
				mInstance.GooglePlusLogin();
			}
		});
		return true;
	}
	
	/**
	 * Runs on the caller's thread, unlike the login call.
	 */
	public static boolean Native_IsGooglePlusLogined() {
		return mInstance.IsGooglePlusLogined();
	}
	
	/**
	 * No cancel is performed; this always returns false.
	 */
	public static boolean Native_GooglePlusCancelLogin() {
		return false;
	}
	
	public static boolean Native_GooglePlusLogout() {
		ZenSDK.AsyncRunOnUiThread(new Runnable() {
			public void run() {
				mInstance.GooglePlusLogout();
			}
		});
		return true;
	}
	
	public static boolean Native_GooglePlusUnregister() {
		ZenSDK.AsyncRunOnUiThread(new Runnable() {
			public void run() {
				mInstance.Unregister();
			}
		});
		return true;
	}
	
	/**
	 * Runs on the caller's thread and returns GetUserInfo's result; the profile itself still
	 * arrives through GetUserProfile.
	 */
	public static boolean Native_GooglePlusGetUserInfo() {
		return mInstance.GetUserInfo();
	}
	
	public static boolean Native_GooglePlusGetFriendsProfile() {
		return mInstance.GetFriendsProfile();
	}
	
	/**
	 * Parameters are final so the UI-thread runnable can capture them.
	 */
	public static boolean Native_GooglePlusShare(final String photoLink, final String textCaption, final String[] invitedIds) {
		ZenSDK.AsyncRunOnUiThread(new Runnable() {
			public void run() {
				mInstance.Share(photoLink, textCaption, invitedIds);
			}
		});
		return true;
	}
	
	/**
	 * Implemented in native code and called from here only inside runnables passed to
	 * runOnGLThread.
	 */
	static private native void AuthFinished(boolean bAuthed);
	static private native void GetUserProfile(boolean bAuthed, String userinfo);
	static private native void GetFriends(boolean bAuthed, String userinfo);
	static private native void ShareFinished(boolean bShared);
}
