// Stand-in for Google Play services (com.google.android.gms.plus.PlusShare): builds the share
// intent as plain ACTION_SEND extras (text, content URL, sender and recipient ids) so a test can
// read them; the share's outcome is whatever result a test delivers for it.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

public final class PlusShare
{
    public static final String EXTRA_CONTENT_URL = "com.google.android.gms.plus.CONTENT_URL";
    public static final String EXTRA_SENDER_ID = "com.google.android.gms.plus.SENDER_ID";
    public static final String EXTRA_RECIPIENT_IDS = "com.google.android.gms.plus.RECIPIENT_IDS";

    public static Person createPerson(String id, String displayName)
    {
        return new Person(id, displayName, null, 0, null, Person.ObjectType.PERSON);
    }

    public static final class Builder
    {
        private final Intent m_intent = new Intent(Intent.ACTION_SEND);

        public Builder(Activity activity)
        {
        }

        public Builder setType(String mimeType)
        {
            m_intent.setType(mimeType);
            return this;
        }

        public Builder setContentUrl(Uri uri)
        {
            m_intent.putExtra(EXTRA_CONTENT_URL, uri);
            return this;
        }

        public Builder setText(String text)
        {
            m_intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Builder setRecipients(Person user, List<Person> recipients)
        {
            ArrayList<String> ids = new ArrayList<String>();
            for (Person p : recipients) {
                ids.add(p.getId());
            }
            m_intent.putExtra(EXTRA_SENDER_ID, user.getId());
            m_intent.putStringArrayListExtra(EXTRA_RECIPIENT_IDS, ids);
            return this;
        }

        public Intent getIntent()
        {
            return m_intent;
        }
    }
}
