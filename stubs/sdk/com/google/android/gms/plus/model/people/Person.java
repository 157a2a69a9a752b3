// Stand-in for Google Play services (com.google.android.gms.plus.model.people.Person): a person or
// page holding only what it was built with (a null gender: none given); tests build them for
// TestAccount.
package com.google.android.gms.plus.model.people;

/**
 * A concrete class, where Play services' Person is an interface. getImage always returns an Image,
 * whose URL is null when none was given, and getGender returns 0 when no gender was given.
 */
public class Person
{
    public static final class ObjectType
    {
        public static final int PERSON = 0;
        public static final int PAGE = 1;
    }

    public static final class Image
    {
        private final String m_url;

        Image(String url)
        {
            m_url = url;
        }

        public String getUrl()
        {
            return m_url;
        }
    }

    private final String m_id;
    private final String m_displayName;
    private final Image m_image;
    private final Integer m_gender;
    private final String m_language;
    private final int m_objectType;

    public Person(String id, String displayName, String imageUrl, Integer gender, String language, int objectType)
    {
        m_id = id;
        m_displayName = displayName;
        m_image = new Image(imageUrl);
        m_gender = gender;
        m_language = language;
        m_objectType = objectType;
    }

    public String getId()
    {
        return m_id;
    }

    public String getDisplayName()
    {
        return m_displayName;
    }

    public Image getImage()
    {
        return m_image;
    }

    public boolean hasGender()
    {
        return m_gender != null;
    }

    public int getGender()
    {
        return m_gender == null ? 0 : m_gender;
    }

    public String getLanguage()
    {
        return m_language;
    }

    public int getObjectType()
    {
        return m_objectType;
    }
}
