package com.brilano.social.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.Plus;

/**
 * Signs the player in to Google Play services through one GoogleApiClient and tells its listener
 * how each sign-in ended.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/** Bit of the clients argument asking for the Plus API. */
	public static final int CLIENT_PLUS = 2;

	public interface GameHelperListener {
		void onSignInSucceeded();
		void onSignInFailed();
	}

	private Activity mActivity = null;
	private int mClients = 0;
	private GoogleApiClient mApiClient = null;
	private GameHelperListener mListener = null;

	/**
	 * This only stores its arguments. setup must run first, since every other method uses the
	 * client.
	 */
	public GameHelper(Activity activity, int clients) {
		mActivity = activity;
		mClients = clients;
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this);
		// Only the Plus bit is read; any other bits of clients are ignored.
		if ((mClients & CLIENT_PLUS) != 0) {
			builder.addApi(Plus.API);
		}
		mApiClient = builder.build();
	}

	public void setContext(Activity activity) {
		// Only the stored activity changes; the client built in setup keeps the activity it was
		// built with.
		mActivity = activity;
	}

	public GoogleApiClient getApiClient() {
		return mApiClient;
	}

	public boolean isConnecting() {
		return mApiClient.isConnecting();
	}

	public boolean isSignedIn() {
		return mApiClient.isConnected();
	}

	/**
	 * Returns false while a sign-in is already under way. A player already signed in is reported
	 * signed in again at once.
	 */
	public boolean beginUserInitiatedSignIn() {
		if (mApiClient.isConnected()) {
			mListener.onSignInSucceeded();
			return true;
		}
		if (mApiClient.isConnecting()) {
			Log.w("GameHelper", "beginUserInitiatedSignIn: a sign-in is already under way");
			return false;
		}
		// The outcome arrives later through onConnected or onConnectionFailed.
		mApiClient.connect();
		return true;
	}

	/**
	 * Returns false when nobody is signed in.
	 */
	public boolean signOut() {
		if (!mApiClient.isConnected()) {
			return false;
		}
		mApiClient.disconnect();
		return true;
	}

	/**
	 * The connection lives while the activity is visible: a stop signs the player out, without a
	 * callback.
	 */
	public void onStop() {
		mApiClient.disconnect();
	}

	/**
	 * Sign-in here starts no activity of its own, so no result belongs to GameHelper.
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d("GameHelper", "signed in");
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(Status result) {
		Log.e("GameHelper", "sign-in failed: " + result.getStatusCode());
		mListener.onSignInFailed();
	}
}
