// Stand-in for Google Play services (com.google.android.gms.plus.People): answers from the account
// a test signed in (TestAccount): its person, and the people it sees after a post to the main
// looper; with nobody signed in, null and a failed Status (SIGN_IN_REQUIRED).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

public final class People
{
    public static final class LoadPeopleResult
    {
        private final Status m_status;
        private final PersonBuffer m_buffer;

        LoadPeopleResult(Status status, PersonBuffer buffer)
        {
            m_status = status;
            m_buffer = buffer;
        }

        public Status getStatus()
        {
            return m_status;
        }

        public PersonBuffer getPersonBuffer()
        {
            return m_buffer;
        }
    }

    public Person getCurrentPerson(GoogleApiClient client)
    {
        return TestAccount.getPerson();
    }

    /**
     * pageToken is ignored: every visible person comes in one result, never in further pages.
     */
    public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken)
    {
        if (TestAccount.getPerson() == null) {
            return new PendingResult<LoadPeopleResult>(new LoadPeopleResult(new Status(Status.SIGN_IN_REQUIRED), null));
        }
        return new PendingResult<LoadPeopleResult>(new LoadPeopleResult(new Status(Status.SUCCESS), new PersonBuffer(TestAccount.getVisible())));
    }
}
