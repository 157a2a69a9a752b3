// Stand-in for Google Play services (com.google.android.gms.common.api.PendingResult): holds an
// answer already decided by the stand-in and hands it to the callback after a post to the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public final class PendingResult<R>
{
    private final R m_result;

    public PendingResult(R result)
    {
        m_result = result;
    }

    public void setResultCallback(final ResultCallback<R> callback)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onResult(m_result);
            }
        });
    }
}
