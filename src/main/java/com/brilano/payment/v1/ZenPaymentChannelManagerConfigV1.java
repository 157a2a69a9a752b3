/*
 * Gathers the payment channel configs that ZenSDK.AddPaymentChannelsFromConfig reads.
 */
package com.brilano.payment.v1;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ZenPaymentChannelManagerConfigV1
{
    public Context context;
    public boolean enable;
    /**
     * Kept in insertion order, with nulls and duplicates included; ZenSDK skips nulls and
     * unselected entries.
     */
    public List<ZenPaymentChannelConfigV1> channels = new ArrayList<ZenPaymentChannelConfigV1>();

    public void AddChannelConfig(ZenPaymentChannelConfigV1 config)
    {
        channels.add(config);
    }
}
