package com.brivazo.mwpsdk.polling.callback;

import com.brivazo.mwpsdk.api.IRemoteResponse;

/**
 * Hears how a poll ended: the answer that said stop, or the error code and message of a poll that
 * failed.
 */
public interface PollCallback {

    void onResponse(IRemoteResponse response);

    void onError(String code, String msg);
}
