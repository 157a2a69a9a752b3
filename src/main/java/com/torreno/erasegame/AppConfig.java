/*
 * Holds process-wide static settings: the shared ParamConfig, the resource ids of the app_id,
 * app_name and nan_app_id strings, and a fixed name.
 */
package com.torreno.erasegame;

import com.torreno.gamecommon.R;

public class AppConfig
{
    public static ParamConfig paramConfig = new ParamConfig();

    public static int appidRes = R.string.app_id;
    public static int appnameRes = R.string.app_name;
    public static int nanAppId = R.string.nan_app_id;

    public static String appname = "EraseGame";
}
