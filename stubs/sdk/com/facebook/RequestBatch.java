// Stand-in for the Facebook Android SDK 3 (com.facebook.RequestBatch): runs its requests as the
// stand-in Request does, each answered on its own callback.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class RequestBatch
{
    private final List<Request> m_requests = new ArrayList<Request>();

    public void add(Request request)
    {
        m_requests.add(request);
    }

    public void executeAsync()
    {
        for (Request request : m_requests)
            request.executeAsync();
    }
}
