// Stand-in for Google Play services (com.google.android.gms.plus.model.people.PersonBuffer): a
// list of people from a load; after close() it hands out none.
package com.google.android.gms.plus.model.people;

import java.util.List;

public final class PersonBuffer
{
    private final List<Person> m_people;
    private boolean m_closed;

    public PersonBuffer(List<Person> people)
    {
        m_people = people;
    }

    public int getCount()
    {
        return m_people.size();
    }

    public Person get(int position)
    {
        if (m_closed) {
            throw new IllegalStateException("buffer is closed");
        }
        return m_people.get(position);
    }

    public void close()
    {
        m_closed = true;
    }
}
