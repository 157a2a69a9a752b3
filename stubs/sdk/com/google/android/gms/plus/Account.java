// Stand-in for Google Play services (com.google.android.gms.plus.Account): the e-mail of the
// account a test signed in (TestAccount), else null.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Account
{
    public String getAccountName(GoogleApiClient client)
    {
        return TestAccount.getEmail();
    }
}
