// Stand-in for Google Play services (com.google.android.gms.plus.Plus): the Plus API for the
// client builder, and PeopleApi / AccountApi, which answer from TestAccount alone.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;

public final class Plus
{
    public static final Api API = new Api();
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();
}
