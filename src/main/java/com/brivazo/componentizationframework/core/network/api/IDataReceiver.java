package com.brivazo.componentizationframework.core.network.api;

import com.brivazo.componentizationframework.core.network.request.ComponentResponse;

/**
 * A component that takes the data a request answered under its data id.
 */
public interface IDataReceiver {
    /** Checks the response and passes what it should take to onReceive. */
    void receiveResponse(ComponentResponse componentResponse);

    void onReceive(ComponentResponse componentResponse);
}
