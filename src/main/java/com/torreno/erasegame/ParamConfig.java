package com.torreno.erasegame;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's keys and switches for the SDKs it starts.
 */
public class ParamConfig
{
    /**
     * Builds a store link by joining the prefix and the package name as they are, with no
     * encoding.
     */
    public static class MarketUrl
    {
        private final String m_prefix;

        public MarketUrl(String prefix)
        {
            m_prefix = prefix;
        }

        public String getUrl(String packageName)
        {
            return m_prefix + packageName;
        }
    }

    // event name to Adjust event token; null when Adjust is not used
    public Map<String, String> ADJUST_EVENT_TOKENS = new HashMap<String, String>();
    public String FLURRY_KEY = "YOUR_FLURRY_KEY";
    public boolean USE_GOOGLE_PLUS = true;
    // "GooglePlay" or "Amazon"
    public String PREFER_IAP = "GooglePlay";
    public String FYBER_APP_ID = "YOUR_FYBER_APP_ID";
    public String FYBER_SECURITY_TOKEN = "YOUR_FYBER_SECURITY_TOKEN";
    public String SUPSERSONIC_APPKEY = "YOUR_SUPERSONIC_APPKEY";
    public String HOCKEY_APP_ID = "YOUR_HOCKEY_APP_ID";
    public String CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID";
    public String CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE";
    public MarketUrl marketUrl = new MarketUrl("market://details?id=");
}
