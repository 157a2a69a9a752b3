// Stand-in for the Facebook Android SDK 3 (com.facebook.widget.WebDialog): no web page. show()
// answers after a main-looper post with the values a test set for that dialog ("feed" or
// "apprequests") on the signed-in FacebookTestUser; otherwise the dialog is cancelled
// (FacebookOperationCanceledException).
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookTestUser;
import com.facebook.Session;

public class WebDialog
{
    public interface OnCompleteListener
    {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class Builder
    {
        private final String m_action;
        private OnCompleteListener m_listener;

        Builder(String action)
        {
            m_action = action;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener)
        {
            m_listener = listener;
            return this;
        }

        public WebDialog build()
        {
            return new WebDialog(m_action, m_listener);
        }
    }

    public static class FeedDialogBuilder extends Builder
    {
        /**
         * The context, session and parameters are ignored, unlike the SDK, whose dialog builds its
         * web page from them; show() answers only with the values a test set for "feed".
         */
        public FeedDialogBuilder(Context context, Session session, Bundle parameters)
        {
            super("feed");
        }
    }

    public static class RequestsDialogBuilder extends Builder
    {
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters)
        {
            super("apprequests");
        }
    }

    private final String m_action;
    private final OnCompleteListener m_listener;

    private WebDialog(String action, OnCompleteListener listener)
    {
        m_action = action;
        m_listener = listener;
    }

    public void show()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                Bundle values = FacebookTestUser.dialogResult(m_action);
                if (values != null)
                    m_listener.onComplete(values, null);
                else
                    m_listener.onComplete(null, new FacebookOperationCanceledException("User canceled the dialog."));
            }
        });
    }
}
