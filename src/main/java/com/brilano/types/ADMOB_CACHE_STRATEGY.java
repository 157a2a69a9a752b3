package com.brilano.types;

public enum ADMOB_CACHE_STRATEGY
{
    ADMOB_CACHE_STRATEGY_SYNC(0),
    ADMOB_CACHE_STRATEGY_ASYNC(1),
    ADMOB_CACHE_STRATEGY_SYNC_UNTIL_ALL_DONE(2),
    ADMOB_CACHE_STRATEGY_ASYNC_ONCE_AS_WHOLE(3),
    ADMOB_CACHE_STRATEGY_ASYNC_WITH_CONFIG(4),
    // what an int without a strategy gives: no case of setStrategy matches it
    ADMOB_CACHE_STRATEGY_UNKNOWN(-1);

    private final int m_value;

    ADMOB_CACHE_STRATEGY(int value)
    {
        m_value = value;
    }

    // the int comes from the native side; an unknown one keeps the manager's current strategy
    public static ADMOB_CACHE_STRATEGY valueOf(int value)
    {
        // values() copies the array on each call. On equal numbers the first declared constant
        // would win, so each needs its own.
        for (ADMOB_CACHE_STRATEGY strategy : values()) {
            if (strategy.m_value == value)
                return strategy;
        }
        return ADMOB_CACHE_STRATEGY_UNKNOWN;
    }
}
