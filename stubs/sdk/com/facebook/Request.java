// Stand-in for the Facebook Android SDK 3 (com.facebook.Request): no network. executeAsync answers
// after a main-looper post from the FacebookTestUser a test signed in, through an open session only
// (else error 190): GET gives what the user owns at that path (else error 803), DELETE removes the
// app request of that id from the user's "/me/apprequests" (else error 803), POST is kept in the
// user's `posted` and answers an empty object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Request
{
    public interface Callback
    {
        void onCompleted(Response response);
    }

    private final Session m_session;
    private final String m_graphPath;
    private final Bundle m_parameters;
    private final HttpMethod m_httpMethod;
    private final Callback m_callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
    {
        m_session = session;
        m_graphPath = graphPath;
        m_parameters = parameters;
        m_httpMethod = httpMethod;
        m_callback = callback;
    }

    public void executeAsync()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                // A null callback throws here, where the SDK simply skips calling a request that
                // has none.
                m_callback.onCompleted(answer());
            }
        });
    }

    private Response answer()
    {
        FacebookTestUser user = FacebookTestUser.s_current;
        if (user == null || m_session == null || !m_session.isOpened())
            return new Response(null, new FacebookRequestError(190));

        JSONObject answer = null;
        if (m_httpMethod == HttpMethod.GET) {
            answer = user.m_graph.get(m_graphPath);
        } else if (m_httpMethod == HttpMethod.DELETE) {
            if (user.deleteRequest(m_graphPath))
                answer = new JSONObject();
        } else {
            user.posted.put(m_graphPath, m_parameters);
            answer = new JSONObject();
        }

        if (answer == null)
            return new Response(null, new FacebookRequestError(803));
        return new Response(new GraphObject(answer), null);
    }
}
