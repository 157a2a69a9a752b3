// Stand-in for the Facebook Android SDK 3: not an SDK class but this stand-in's test entry. It holds
// the one user a test signed in: the access token, the permissions the user grants when asked, what
// a Graph GET answers at each path the user owns ("/me", "/me/friends", "/me/invitable_friends",
// "/me/apprequests" as {"data":[{"id":...}]}, an object's path), the parameters of each Graph POST,
// and what the "feed" and "apprequests" dialogs return. Nobody is signed in until signIn; reset()
// signs out and drops the active session.
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FacebookTestUser
{
    static FacebookTestUser s_current;

    final String m_accessToken;
    final List<String> m_granted;
    final Map<String, JSONObject> m_graph = new HashMap<String, JSONObject>();
    private final Map<String, Bundle> m_dialogResults = new HashMap<String, Bundle>();

    /** Parameters of each Graph POST, by path. */
    public final Map<String, Bundle> posted = new HashMap<String, Bundle>();

    private FacebookTestUser(String accessToken, String[] granted)
    {
        m_accessToken = accessToken;
        m_granted = Arrays.asList(granted);
    }

    /** The user every later login and permission prompt signs in, granting only these permissions. */
    public static FacebookTestUser signIn(String accessToken, String... granted)
    {
        s_current = new FacebookTestUser(accessToken, granted);
        return s_current;
    }

    public static void reset()
    {
        s_current = null;
        Session.setActiveSession(null);
    }

    public FacebookTestUser own(String graphPath, String json) throws JSONException
    {
        m_graph.put(graphPath, new JSONObject(json));
        return this;
    }

    /** What the dialog ("feed" or "apprequests") returns instead of being cancelled. */
    public FacebookTestUser dialogReturns(String action, Bundle values)
    {
        m_dialogResults.put(action, values);
        return this;
    }

    public static Bundle dialogResult(String action)
    {
        return s_current == null ? null : s_current.m_dialogResults.get(action);
    }

    List<String> grants(List<String> asked)
    {
        List<String> granted = new ArrayList<String>();
        for (String permission : asked) {
            if (m_granted.contains(permission))
                granted.add(permission);
        }
        return granted;
    }

    boolean deleteRequest(String requestId)
    {
        JSONObject requests = m_graph.get("/me/apprequests");
        JSONArray data = requests == null ? null : requests.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            if (requestId.equals(data.optJSONObject(i).optString("id"))) {
                data.remove(i);
                return true;
            }
        }
        return false;
    }
}
