// Stand-in for the Facebook Android SDK 3 (com.facebook.Session): no login UI, no token cache. Nobody
// is signed in: a login or a permission prompt ends after a main-looper post with
// FacebookOperationCanceledException through the StatusCallbacks (a login closes the session as
// CLOSED_LOGIN_FAILED), until a test signs a user in with FacebookTestUser.signIn. Then a login
// opens with that user's token and the asked permissions the user grants, and a permission prompt
// adds the asked ones the user grants (OPENED_TOKEN_UPDATED); refused ones are simply left out.
// A session that is not open holds an empty token.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session
{
    public interface StatusCallback
    {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest
    {
        private List<String> m_permissions = new ArrayList<String>();
        private StatusCallback m_callback;

        public OpenRequest(Activity activity)
        {
        }

        public OpenRequest setPermissions(List<String> permissions)
        {
            m_permissions = permissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback)
        {
            m_callback = callback;
            return this;
        }
    }

    public static class NewPermissionsRequest
    {
        private final List<String> m_permissions;
        private StatusCallback m_callback;

        public NewPermissionsRequest(Activity activity, List<String> permissions)
        {
            m_permissions = permissions;
        }

        public NewPermissionsRequest setCallback(StatusCallback callback)
        {
            m_callback = callback;
            return this;
        }
    }

    private static Session s_activeSession;

    private final List<StatusCallback> m_callbacks = new ArrayList<StatusCallback>();
    private final List<String> m_permissions = new ArrayList<String>();
    private SessionState m_state = SessionState.CREATED;
    private String m_accessToken = "";
    private boolean m_prompting;

    public Session(Context context)
    {
    }

    public static Session getActiveSession()
    {
        return s_activeSession;
    }

    public static void setActiveSession(Session session)
    {
        s_activeSession = session;
    }

    /**
     * allowLoginUI is ignored: this stub always opens a new active session and returns it, while
     * the SDK opens nothing and returns null when login UI is not allowed and no cached token was
     * loaded.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback)
    {
        Session session = new Session(activity);
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setPermissions(permissions).setCallback(callback));
        return session;
    }

    public SessionState getState()
    {
        return m_state;
    }

    public boolean isOpened()
    {
        return m_state == SessionState.OPENED || m_state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed()
    {
        return m_state == SessionState.CLOSED || m_state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public String getAccessToken()
    {
        return m_accessToken;
    }

    public List<String> getPermissions()
    {
        return new ArrayList<String>(m_permissions);
    }

    public void addCallback(StatusCallback callback)
    {
        if (callback != null && !m_callbacks.contains(callback))
            m_callbacks.add(callback);
    }

    public void removeCallback(StatusCallback callback)
    {
        m_callbacks.remove(callback);
    }

    /**
     * The state is not checked here, unlike the SDK, which throws UnsupportedOperationException
     * when a session that is already open is opened again.
     */
    public void openForRead(OpenRequest request)
    {
        addCallback(request.m_callback);
        final List<String> asked = request.m_permissions;
        setState(SessionState.OPENING, null);
        prompt(new Runnable()
        {
            @Override
            public void run()
            {
                FacebookTestUser user = FacebookTestUser.s_current;
                if (user == null) {
                    setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("User canceled log in."));
                } else {
                    m_accessToken = user.m_accessToken;
                    m_permissions.addAll(user.grants(asked));
                    setState(SessionState.OPENED, null);
                }
            }
        });
    }

    public void requestNewReadPermissions(NewPermissionsRequest request)
    {
        requestNewPermissions(request);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request)
    {
        requestNewPermissions(request);
    }

    public void closeAndClearTokenInformation()
    {
        m_accessToken = "";
        m_permissions.clear();
        setState(SessionState.CLOSED, null);
    }

    /**
     * A session that is not open is not refused here, unlike the SDK, which throws
     * UnsupportedOperationException; with no signed-in user the state is simply reported again
     * unchanged.
     */
    private void requestNewPermissions(NewPermissionsRequest request)
    {
        if (m_prompting)
            throw new UnsupportedOperationException("Session: a permission request is already pending.");

        addCallback(request.m_callback);
        final List<String> asked = request.m_permissions;
        prompt(new Runnable()
        {
            @Override
            public void run()
            {
                FacebookTestUser user = FacebookTestUser.s_current;
                if (user == null) {
                    setState(m_state, new FacebookOperationCanceledException("User canceled the permission request."));
                } else {
                    for (String permission : user.grants(asked)) {
                        if (!m_permissions.contains(permission))
                            m_permissions.add(permission);
                    }
                    setState(SessionState.OPENED_TOKEN_UPDATED, null);
                }
            }
        });
    }

    // the prompt's answer comes after a main-looper post, as the user's choice would
    private void prompt(final Runnable answer)
    {
        m_prompting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                m_prompting = false;
                answer.run();
            }
        });
    }

    private void setState(SessionState state, Exception exception)
    {
        m_state = state;
        for (StatusCallback callback : new ArrayList<StatusCallback>(m_callbacks))
            callback.call(this, state, exception);
    }
}
