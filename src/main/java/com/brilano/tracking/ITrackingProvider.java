package com.brilano.tracking;

/**
 * A tracking SDK that ZenSDK holds.
 */
public interface ITrackingProvider
{
}
