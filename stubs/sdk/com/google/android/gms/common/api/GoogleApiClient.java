// Stand-in for Google Play services (com.google.android.gms.common.api.GoogleApiClient): no
// service to bind to. connect() answers after a post to the main looper: connected when a test
// signed a user in (com.google.android.gms.plus.TestAccount.signIn), otherwise failed with
// Status.CANCELED, as if the user cancelled the sign-in prompt. disconnect() signs out.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.plus.TestAccount;

/**
 * Connection state lives in two flags: isConnecting holds from connect() until the posted answer
 * runs, and only a successful answer sets isConnected. Unlike Play services, addApi ignores its
 * Api, and a failure arrives as a Status rather than a ConnectionResult.
 */
public final class GoogleApiClient
{
    public interface ConnectionCallbacks
    {
        void onConnected(Bundle connectionHint);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(Status result);
    }

    public static final class Builder
    {
        private final ConnectionCallbacks m_callbacks;
        private final OnConnectionFailedListener m_failedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
        {
            m_callbacks = callbacks;
            m_failedListener = failedListener;
        }

        public Builder addApi(Api api)
        {
            return this;
        }

        public GoogleApiClient build()
        {
            return new GoogleApiClient(m_callbacks, m_failedListener);
        }
    }

    private final ConnectionCallbacks m_callbacks;
    private final OnConnectionFailedListener m_failedListener;
    private boolean m_connecting;
    private boolean m_connected;

    private GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
    {
        m_callbacks = callbacks;
        m_failedListener = failedListener;
    }

    public void connect()
    {
        m_connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                m_connecting = false;
                if (TestAccount.getPerson() != null) {
                    m_connected = true;
                    m_callbacks.onConnected(null);
                } else {
                    m_failedListener.onConnectionFailed(new Status(Status.CANCELED));
                }
            }
        });
    }

    public void disconnect()
    {
        m_connected = false;
    }

    public boolean isConnecting()
    {
        return m_connecting;
    }

    public boolean isConnected()
    {
        return m_connected;
    }
}
