/*
 * Fixed values returned by static getters: the ad channel names, a Chartboost location, and the -1
 * flag and placeholder unit id for an invalid ad.
 */
package com.brilano.zensdk;

public class ZenConstants
{
    public static int getInvalidAdFlag()
    {
        return -1;
    }

    public static String getAdChannelNameAdmob()
    {
        return "admob";
    }

    public static String getAdChannelNameChartboost()
    {
        return "chartboost";
    }

    public static String getChartboostCrossPromoteLocation()
    {
        return "CrossPromote";
    }

    public static String getInvalidAdmobUnitId()
    {
        return "invalid_admob_unit_id";
    }
}
