// Stand-in for the Facebook Android SDK 3 (com.facebook.model.GraphObject): a plain wrapper of the
// JSON object a stand-in Graph answer holds.
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject
{
    private final JSONObject m_json;

    public GraphObject(JSONObject json)
    {
        m_json = json;
    }

    public JSONObject getInnerJSONObject()
    {
        return m_json;
    }

    public Object getProperty(String name)
    {
        return m_json.opt(name);
    }

    public <T extends GraphObject> T getPropertyAs(String name, Class<T> graphObjectClass)
    {
        JSONObject value = m_json.optJSONObject(name);
        // Fails for any class but GraphObject, unlike the SDK's typed proxy.
        return value == null ? null : graphObjectClass.cast(new GraphObject(value));
    }
}
