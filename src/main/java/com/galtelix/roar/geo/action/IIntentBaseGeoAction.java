/*
 * Single method taking the PendingResult of the broadcast whose intent an action processes.
 */
package com.galtelix.roar.geo.action;

import android.content.BroadcastReceiver;

public interface IIntentBaseGeoAction {

    void intentProcessing(BroadcastReceiver.PendingResult result);
}
