// Stand-in for Google Play services: not part of the real SDK. The Google account a test signs in
// on this "device": its person, e-mail and the people it sees (pages included). GoogleApiClient and
// Plus.PeopleApi / AccountApi answer from it alone; nobody is signed in until a test calls signIn.
package com.google.android.gms.plus;

import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

public final class TestAccount
{
    private static Person s_person;
    private static String s_email;
    private static List<Person> s_visible = new ArrayList<Person>();

    public static void signIn(Person person, String email, List<Person> visible)
    {
        s_person = person;
        s_email = email;
        s_visible = new ArrayList<Person>(visible);
    }

    public static void reset()
    {
        s_person = null;
        s_email = null;
        s_visible = new ArrayList<Person>();
    }

    public static Person getPerson()
    {
        return s_person;
    }

    static String getEmail()
    {
        return s_email;
    }

    static List<Person> getVisible()
    {
        return s_visible;
    }
}
