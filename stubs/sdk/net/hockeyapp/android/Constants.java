// Stand-in for HockeyApp's Constants (crash reporting server not available): FILES_PATH is the
// app's files folder, where native crash dumps would be written.
package net.hockeyapp.android;

import android.content.Context;

public class Constants
{
    public static String FILES_PATH = null;

    /**
     * The real method also fills version and device fields.
     */
    public static void loadFromContext(Context context)
    {
        FILES_PATH = context.getFilesDir().getAbsolutePath();
    }
}
