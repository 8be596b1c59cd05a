package com.galtelix.roar.network.action;

import android.os.Parcelable;

import com.galtelix.roar.network.model.Error;

/**
 * Define API action result listener for receiving action result from pending action from an API call
 */

public interface ApiActionResultListener<R extends Parcelable, E extends Error> {

    /**
     * Call back for receiving API call result.
     */
    void receiveResult(R result);

    /**
     * AbsNetworkAction calls this when its call throws, with the exception's message as the error
     * message.
     */
    void receiveError(E error);
}
