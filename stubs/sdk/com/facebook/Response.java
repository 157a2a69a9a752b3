// Stand-in for the Facebook Android SDK 3 (com.facebook.Response): a Graph answer, either the graph
// object or the error, as a stand-in Request builds it.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response
{
    private final GraphObject m_graphObject;
    private final FacebookRequestError m_error;

    Response(GraphObject graphObject, FacebookRequestError error)
    {
        m_graphObject = graphObject;
        m_error = error;
    }

    public GraphObject getGraphObject()
    {
        return m_graphObject;
    }

    public FacebookRequestError getError()
    {
        return m_error;
    }
}
